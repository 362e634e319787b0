/*
 * Shows a four-item list in layout category 31 and tracks which item is selected. The touch pad is
 * disabled while the screen is open, and postUpdate enables it again. The selected item is marked
 * by disabling its element, and a tap on element 6 closes the screen by reloading the screen
 * manager. hasBonus reports the static purchase flag at index 3.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.UiLayout;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.ui.MessageOverlay;
import engine.ui.TouchPad;
import engine.ui.widget.PagedList;

public final class ShopScreen extends BaseScreen {
    private static int mode;
    private static final String[] modeNames = new String[]{"英雄模式", "双倍经验", "超级宝箱", "解锁技能", "激活游戏", "死亡复活"};
    private static boolean[] unlocked = new boolean[10];
    public static boolean[][] board = new boolean[5][5];
    private static final int[] order = new int[]{2, 3, 4, 5, 1, 6};
    private static final int[] prices = new int[]{-1, 0, 12, 13, 14, 3, 2};
    private static boolean[] purchased = new boolean[9];
    private int selected;

    /**
     * The previous item's element is re-enabled before the new one is disabled, so only one of
     * elements 2 to 5 is disabled at a time.
     */
    private void select(int index) {
        UiLayout.getInstance().setEnabled(31, this.selected + 2, true);
        this.selected = index;
        UiLayout.getInstance().setEnabled(31, this.selected + 2, false);
    }

    public static void unlockItems() {
        if (purchased[12]) {
            purchased[12] = false;
            if (!purchased[3]) {
                GameCanvas.game.focus.skillBar.clearEquipment();

                for (short i = 0; i < unlocked.length; ++i) {
                    GameCanvas.game.focus.skillBar.unlockSkill(i);
                }

            }
        }
    }

    public static boolean hasBonus() {
        return purchased[3];
    }

    public static void onHidden() {
    }

    public static void onShown() {
    }

    @Override
    protected final void update() {
        // mode 10 picks the item-list branch in both render and onTap.
        mode = 10;
        TouchPad.getInstance().disable();

        // All four items start enabled, then select(0) disables the first. selected is 0 before
        // this, so select first re-enables element 2 and then disables it.
        for (int i = 0; i < 4; ++i) {
            UiLayout.getInstance().setEnabled(31, i + 2, true);
        }

        this.select(0);
    }

    @Override
    public final void render(TextPainter g) {
        switch (mode) {
            case 10:
                UiLayout.getInstance().drawCategory(g, 31);
                break;
            case 11:
                UiLayout.getInstance().setEnabled(15, 2, true);
                UiLayout.getInstance().drawCategory(g, 15);
                UiLayout.getInstance().setEnabled(15, 2, false);
                UiLayout.getInstance().drawAlignedText(g, modeNames[this.selected], PagedList.defaultColor, 15, 4, 3);
                UiLayout.getInstance().drawTextAt(g, "  很抱歉发送失败了。请检查网络，或手机是否已欠费。你必须允许发送短信，才可以发送成功。", PagedList.defaultColor, 15, 5);
            default:
        }
    }

    @Override
    public final void onTap(int x, int y) {
        switch (mode) {
            case 10:
                Rect2 rect;
                if (Rect2.contains(UiLayout.getInstance().getRect(31, 6), x, y)) {
                    ScreenManager.getInstance().reload();
                } else {
                    for (int i = 0; i < 4; ++i) {
                        rect = UiLayout.getInstance().getRect(31, i + 2);
                        if (Rect2.contains(rect, x, y)) {
                            // A tap on a new item only selects it. A second tap on the selected
                            // item shows a message if that item is already purchased, and
                            // otherwise does nothing.
                            if (this.selected == i) {
                                if (purchased[this.selected]) {
                                    MessageOverlay.show("您已购买过" + modeNames[this.selected]);
                                }
                            } else {
                                this.select(i);
                            }
                            break;
                        }
                    }
                }
            default:
        }
    }

    @Override
    protected final void postUpdate() {
        TouchPad.getInstance().enable();
    }

    @Override
    public final void updateTimers() {
    }
}
