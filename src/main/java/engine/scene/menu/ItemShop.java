/*
 * Runs a pointer-driven shop with two modes switched by confirmPending. In browse mode, the first
 * tap on an item rect selects it. A second tap on the same rect runs that item's checks and, if
 * they pass, opens the confirm dialog. In confirm mode only the dialog's confirm and cancel rects
 * respond; confirming compares the focus object's turnCount with prices[selectedIndex], applies
 * the effect, deducts the price and saves. onLayout highlights the selected item, and render draws
 * all prices, the selected item's label and, while pending, the dialog.
 */
package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.UiLayout;
import engine.data.player.PlayerData;
import engine.screen.ScreenManager;
import engine.support.KeyState;
import engine.support.SaveManager;
import engine.ui.MessageOverlay;
import engine.ui.scene.LevelMenuScene;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;

/**
 * Shop menu: permanent upgrades bought with gold, each confirmed in a dialog before purchase.
 */
public final class ItemShop extends Widget {
  /**
   * Index 0..5 into prices, itemLabels and the purchase cases; it also picks which highlight rect
   * (3, index + 13) onLayout shows.
   */
  private int selectedIndex;

  /**
   * While true, onPointer ignores the shop rects and render draws the dialog; it is set only after
   * the checks pass and cleared by the confirm or cancel rect.
   */
  private boolean confirmPending;

  /**
   * Parallel to itemLabels and the switch cases by index, e.g. item 3 costs 30 and item 5 costs
   * 100.
   */
  private int[] prices;

  /**
   * Colour-tagged text lines; render draws only the entry for selectedIndex.
   */
  private String[] itemLabels;

  public ItemShop() {
    super(3);
    itemLabels = new String[] {
            "[c:FF0000]\u8d2d\u4e70\u540e\u6c38\u4e45\u63d0\u9ad8\u751f\u547d\u4e0a\u9650",
            "[c:FF0000]\u8d2d\u4e70\u540e\u6c38\u4e45\u63d0\u9ad8\u6cd5\u529b\u503c\u4e0a\u9650",
            "[c:FF0000]\u8d2d\u4e70\u540e\u589e\u957f5\u79d2\u66b4\u6c14\u65f6\u95f4",
            "[c:FF0000]\u8d2d\u4e70\u540e\u7acb\u5373\u63d0\u53475\u7ea7\u89d2\u8272\u7b49\u7ea7",
            "[c:FF0000]\u8d2d\u4e70\u540e\u5f00\u542f\u9690\u85cf\u5173\u5361",
            "[c:FF0000]\u8d2d\u4e70\u540e\u4e00\u6b21\u6027\u89e3\u9501\u6240\u6709\u6280\u80fd"
    };
    prices = new int[] {20, 20, 20, 30, 50, 100};
    selectedIndex = 0;
  }

  @Override
  protected final void onUpdate() {
  }

  @Override
  protected final void onInput() {
  }

  @Override
  public final void onPointer(int x, int y) {
    super.onPointer(x, y);
    if (!confirmPending) {
      // Rect 4 queues the same key code that SettingsPanel and SkillPanel queue from their own
      // rect 3.
      if (Rect2.contains(UiLayout.getInstance().getRect(3, 4), x, y)) {
        KeyState.addKeys(131072);
      }

      // The label lets a failed check leave both the switch and the loop in one step, so
      // confirmPending stays false.
      itemLoop:
      for (int i = 0; i < 6; i++) {
        // Items map to rects 13..18; the break at the end stops after the first rect hit.
        if (Rect2.contains(UiLayout.getInstance().getRect(3, i + 13), x, y)) {
          if (selectedIndex != i) {
            selectedIndex = i;
          } else {
            // Every item is refused while getMaxLevel() is below 2, before any per-item check.
            if (PlayerData.getMaxLevel() < 2) {
              MessageOverlay.show("\u6559\u5b66\u5173\u5361\uff0c\u5546\u5e97\u672a\u5f00\u542f");
              break itemLoop;
            }

            // Items 2 and 3 have no case here, so they go straight to confirmPending.
            switch (selectedIndex) {
              case 0:
                if (!GameCanvas.game.focus.canUpgradeAttack()) {
                  MessageOverlay.show("\u5546\u54c1\u5df2\u552e\u5b8c");
                  break itemLoop;
                }
                break;
              case 1:
                if (!GameCanvas.game.focus.canUpgradeDefense()) {
                  MessageOverlay.show("\u5546\u54c1\u5df2\u552e\u5b8c");
                  break itemLoop;
                }
                break;
              case 4:
                // The hidden stage needs cleared set and stage 62 not yet unlocked, the same id
                // that purchase case 4 unlocks.
                if (!PlayerData.cleared) {
                  MessageOverlay.show("\u901a\u5173\u4e4b\u540e\u624d\u80fd\u5f00\u542f\u9690\u85cf\u5173\u5361");
                  break itemLoop;
                }

                if (PlayerData.isUnlocked(62)) {
                  MessageOverlay.show("\u9690\u85cf\u5173\u5361\u5df2\u5f00\u542f");
                  break itemLoop;
                }
                break;
              case 5:
                if (GameCanvas.game.focus.skillBar.isAllUnlocked()) {
                  MessageOverlay.show("\u5168\u90e8\u6280\u80fd\u5df2\u89e3\u9501");
                  break itemLoop;
                }
                break;
            }
            confirmPending = true;
          }
          break;
        }
      }

      // Rect 19 leaves for LevelMenuScene, under the same getMaxLevel() gate as the items.
      if (Rect2.contains(UiLayout.getInstance().getRect(3, 19), x, y)) {
        if (PlayerData.getMaxLevel() < 2) {
          MessageOverlay.show("\u6559\u5b66\u5173\u5361\uff0c\u5145\u503c\u672a\u5f00\u542f");
          return;
        }

        ScreenManager.getInstance().setScreen(new LevelMenuScene());
      }

    } else {
      // Dialog rects are in category 25: rect 2 confirms and rect 3 cancels, and taps elsewhere
      // leave the dialog open.
      if (Rect2.contains(UiLayout.getInstance().getRect(25, 2), x, y)) {
        int item = selectedIndex;
        // Example: turnCount 25 with item 3 (price 30) shows the refusal message, applies nothing
        // and still closes the dialog at the end.
        if (GameCanvas.game.focus.turnCount < prices[selectedIndex]) {
          MessageOverlay.show("\u91d1\u5e01\u4e0d\u8db3");
        } else {
          switch (item) {
            case 0:
              GameCanvas.game.focus.upgradeAttack();
              GameCanvas.game.focus.turnCount -= prices[selectedIndex];
              SaveManager.saveGame();
              MessageOverlay.show("\u6700\u5927\u4e0a\u9650\u8840\u91cf\u8d2d\u4e70\u6210\u529f");
              break;
            case 1:
              GameCanvas.game.focus.upgradeDefense();
              GameCanvas.game.focus.turnCount -= prices[selectedIndex];
              SaveManager.saveGame();
              MessageOverlay.show("\u6700\u5927\u4e0a\u9650\u6012\u6c14\u8d2d\u4e70\u6210\u529f");
              break;
            case 2:
              GameCanvas.game.focus.extendOverheat();
              GameCanvas.game.focus.turnCount -= prices[selectedIndex];
              SaveManager.saveGame();
              MessageOverlay.show("\u8d2d\u4e705\u79d2\u66b4\u6c14\u4e0a\u7ebf\u65f6\u95f4\u6210\u529f");
              break;
            case 3:
              // One purchase calls advanceStage five times.
              for (int j = 0; j < 5; j++) {
                GameCanvas.game.focus.advanceStage();
              }

              GameCanvas.game.focus.turnCount -= prices[selectedIndex];
              SaveManager.saveGame();
              MessageOverlay.show("\u8d2d\u4e70\u5347\u7ea7\u6210\u529f");
              break;
            case 4:
              PlayerData.unlockStage(62);
              GameCanvas.game.focus.turnCount -= prices[selectedIndex];
              SaveManager.saveGame();
              // Only the hidden-stage purchase also saves level data.
              SaveManager.saveLevel();
              MessageOverlay.show("\u8d2d\u4e70\u9690\u85cf\u5173\u5361\u6210\u529f");
              break;
            case 5:
              GameCanvas.game.focus.skillBar.unlockAll();
              GameCanvas.game.focus.turnCount -= prices[selectedIndex];
              SaveManager.saveGame();
              MessageOverlay.show("\u8d2d\u4e70\u89e3\u9501\u5168\u90e8\u6280\u80fd\u6210\u529f");
          }
        }

        // Closes the dialog whether the purchase succeeded or was refused.
        confirmPending = false;
      } else if (Rect2.contains(UiLayout.getInstance().getRect(25, 3), x, y)) {
        confirmPending = false;
      }

    }
  }

  @Override
  protected final void onLayout() {
    // Exactly one of rects 13..18 is visible after this.
    for (int i = 0; i < 6; i++) {
      if (selectedIndex == i) {
        UiLayout.getInstance().setVisible(3, i + 13, true);
      } else {
        UiLayout.getInstance().setVisible(3, i + 13, false);
      }
    }
  }

  @Override
  protected final void paintContent(TextPainter g) {
    HudRenderer.drawValue(g, 3, 6);
  }

  @Override
  public final void render(TextPainter g) {
    super.render(g);

    for (int i = 0; i < 6; i++) {
      // Prices go into slots 7..12 for all six items, whatever is selected.
      HudRenderer.drawNumber(g, 3, i + 7, prices[i], 0);
    }

    Rect2 textRect = UiLayout.getInstance().getRect(3, 5);
    g.drawColoredText(itemLabels[selectedIndex], textRect.getX(), textRect.getY(), 3);
    // The dialog is drawn over the shop, with the selected price built into its text.
    if (confirmPending) {
      UiLayout.getInstance().drawCategory(g, 25);
      UiLayout.getInstance().drawAlignedText(
              g,
              "\u662f\u5426\u6d88\u8017" + prices[selectedIndex] + "\u91d1\u5e01\u8d2d\u4e70\u8be5\u5546\u54c1\uff1f",
              16777215, 25, 4, 3);
    }
  }
}
