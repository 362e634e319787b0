package engine.scene.menu;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.UiLayout;
import engine.fight.auto.AutoBattleController;
import engine.support.KeyState;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.Widget;
import engine.util.SoundManager;

/**
 * Attribute menu: spends the hero's attributePoints on the primary stats 2 to 5. A tap on cells 4
 * to 7 of category 1 allocates a point to stat 2 to 5; cell 8 confirms the allocation and cell 9
 * resets it; cell 3 is back.
 */
public final class AttributePanel extends Widget {
  /**
   * Points allocated to stats 2 to 5 and not yet confirmed.
   */
  private int[] allocated;

  public AttributePanel() {
    super(1);
    onUpdate();
  }

  private int getAllocatedTotal() {
    return allocated[0] + allocated[1] + allocated[2] + allocated[3];
  }

  @Override
  protected final void onUpdate() {
    allocated = new int[4];
  }

  @Override
  protected final void onInput() {
  }

  @Override
  public final void onPointer(int x, int y) {
    super.onPointer(x, y);
    AutoBattleController hero = GameCanvas.game.focus;
    if (Rect2.contains(UiLayout.getInstance().getRect(1, 3), x, y)) {
      SoundManager.getInstance().playEffect(76);
      KeyState.addKeys(131072);
    }

    for (int i = 0; i < 4; i++) {
      if (Rect2.contains(UiLayout.getInstance().getRect(1, i + 4), x, y) && getAllocatedTotal() < hero.attributePoints) {
        allocated[i]++;
      }
    }

    if (Rect2.contains(UiLayout.getInstance().getRect(1, 8), x, y)) {
      // Confirming adds the points to the stats, with their dependent stats, and takes them from
      // attributePoints.
      for (int i = 0; i < 4; i++) {
        hero.addBonus(i + 2, allocated[i]);
      }
      hero.attributePoints -= getAllocatedTotal();
      allocated = new int[4];
    } else if (Rect2.contains(UiLayout.getInstance().getRect(1, 9), x, y)) {
      allocated = new int[4];
    }
  }

  @Override
  protected final void onLayout() {
  }

  @Override
  protected final void paintContent(TextPainter g) {
    AutoBattleController hero = GameCanvas.game.focus;
    // Level at cell 11, HP gauge at 10, experience bar at 14 and as text at 12.
    HudRenderer.drawLevel(g, 1, 11, false);
    HudRenderer.drawHpGauge(g, 1);
    HudRenderer.drawExpBar(g, 1);
    HudRenderer.drawCount(g, 1, 12, 2, false);
    // Stats 2 to 5 at cells 15 to 18, drawn in the second digit image while points are allocated
    // to them; the points left at cell 22.
    for (int i = 0; i < 4; i++) {
      HudRenderer.drawNumber(g, 1, i + 15, hero.stats[i + 2] + allocated[i], allocated[i] > 0 ? 1 : 0);
    }
    HudRenderer.drawNumber(g, 1, 22, hero.attributePoints - getAllocatedTotal(), 0);
  }

  /**
   * False while points are allocated and not confirmed, which keeps SkillScreen from leaving the
   * panel.
   */
  @Override
  public final boolean isVisible() {
    return getAllocatedTotal() == 0;
  }
}
