/*
 * Runs a shop as three states over two PagedLists. In state 0 the player moves through the tabs
 * (itemMenu), and in state 1 through the items of the chosen tab (cursorMenu, rebuilt on each tab
 * selection). State 2 is the purchase step: tab 0 shows a quantity panel before asking for
 * confirmation, while other tabs go straight to confirmation with a count of 1. updateTimers polls
 * the keys, onTap turns taps into key presses, and render draws from the same state and indices.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.GameData;
import engine.data.TileMap;
import engine.data.UiLayout;
import engine.data.skill.SkillBar;
import engine.data.skill.SkillSlot;
import engine.support.KeyState;
import engine.view.Camera;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.ui.widget.SelectionListener;

public final class ShopScene extends BaseScreen {
    int state;
    /**
     * Used only in state 2: true while the confirmation (category 25) is shown, false while the
     * quantity panel (category 27) is.
     */
    private boolean confirming;
    int count;
    PagedList itemMenu;
    short[] itemIds;
    PagedList cursorMenu;
    private SelectionListener itemMenuListener = new ShopItemListener(this);
    SelectionListener cursorListener = new ShopButtonListener(this);
    int type;

    public ShopScene(int type) {
        this.type = type;
    }

    private void enterCursor() {
        state = 1;
        cursorMenu.setIndex(cursorMenu.getIndex());
    }

    /**
     * ShopButtonListener sets count to 1 before calling this. Because of the tab check, only tab 0
     * ever reaches the quantity panel.
     */
    final void enterItemMenu() {
        HudRenderer.reset();
        state = 2;
        if (itemMenu.getIndex() != 0)
            confirmPurchase();
    }

    private void confirmPurchase() {
        confirming = true;
        UiLayout.getInstance().makeStateful(25, 1);
    }

    /**
     * After confirming or going back, tab 0 returns to its quantity panel with the same count.
     * Other tabs, which have no quantity panel, return to the item list.
     */
    private void cancelPurchase() {
        confirming = false;
        if (itemMenu.getIndex() != 0)
            enterCursor();
        else
            enterItemMenu();
    }

    @Override
    protected final void update() {
        itemMenu = new PagedList(itemMenuListener);
        itemMenu.keyPrev = 4;
        itemMenu.keyNext = 8;
        itemMenu.selectFirst();
        state = 0;
    }

    @Override
    protected final void render(TextPainter g) {
        g.setClip(TextPainter.fullScreen);
        g.drawImageAt(TileMap.getBufferImage(), 0, 0, 0);
        UiLayout.getInstance().drawCategory(g, 14);
        HudRenderer.drawValue(g, 14, 41);
        if (cursorMenu != null) {
            cursorMenu.draw(g);
            UiLayout.getInstance().drawProgressBar(g, cursorMenu.getPageIndex(), cursorMenu.getPageCount());
            // The info panel needs a non-empty list and a valid index, so a tab with no items
            // shows only the list and its page progress.
            if (cursorMenu.getCount() > 0 && cursorMenu.getIndex() >= 0) {
                short itemId = itemIds[cursorMenu.getIndex()];
                String name;
                String description;
                short price;
                // Tab 0 reads the name, text and price from itemTexts and itemNumbers. Other tabs
                // read them from itemLabels and itemAttrs, adding the level to the name and
                // SkillBar's description to the text.
                if (itemMenu.getIndex() == 0) {
                    name = GameData.itemTexts[itemId][0];
                    description = GameData.itemTexts[itemId][1];
                    price = GameData.itemNumbers[itemId][GameData.PRICE_COL];
                } else {
                    name = (new StringBuilder(String.valueOf(GameData.itemLabels[itemId][0]))).append("(Lv.").append(GameData.itemAttrs[itemId][GameData.LEVEL_COL]).append(")").toString();
                    description = (new StringBuilder(String.valueOf(GameData.itemLabels[itemId][1]))).append('\n').append(SkillBar.describe(itemId)).toString();
                    price = GameData.itemAttrs[itemId][GameData.VALUE_COL];
                }
                HudRenderer.drawValueText(g, 14, 38, price, 0);
                UiLayout.getInstance().drawText(g, name);
                UiLayout.getInstance().drawTextAt(g, description, 0xffffff, 14, 40);
            }
        }
        if (state == 2)
            if (confirming) {
                UiLayout.getInstance().drawCategory(g, 25);
                if (UiLayout.getInstance().checkState(25, 1)) {
                    UiLayout.getInstance().drawAlignedText(g, "\u8d2d\u4e70\u786e\u8ba4", 0xffffff, 25, 4, 33);
                    UiLayout.getInstance().drawTextAt(g, "\u662f\u5426\u786e\u8ba4\u8d2d\u4e70\uff1f", 0xffffff, 25, 5);
                }
            } else {
                short itemId = itemIds[cursorMenu.getIndex()];
                String name = GameData.itemTexts[itemId][0];
                // The panel shows price times count, so a price of 50 with a count of 3 shows 150.
                int cost = GameData.itemNumbers[itemId][GameData.PRICE_COL] * count;
                UiLayout.getInstance().drawCategory(g, 27);
                UiLayout.getInstance().drawAlignedText(g, name, 0xffffff, 27, 2, 33);
                HudRenderer.drawValueText(g, 27, 3, count, 0);
                HudRenderer.drawValueText(g, 27, 4, cost, 0);
            }
    }

    /**
     * Taps press the keys: a first tap on a tab or an item highlights it and a second one chooses
     * it (a tap on an item moves to the items, one on a tab back to the tabs); in the purchase
     * step a tap inside the quantity panel, or on the confirmation's button 2, goes on. Any other
     * tap goes back.
     */
    @Override
    public final void onTap(int x, int y) {
        // Outside the purchase step, the item list gets the tap before the tab list, so a tap the
        // item list takes never reaches the tabs.
        if (state == 2) {
            KeyState.addKeys(Rect2.contains(confirming ? UiLayout.getInstance().getRect(25, 2) : UiLayout.getInstance().getRect(27, 1), x, y) ? 262144 : 131072);
        } else if (cursorMenu != null && cursorMenu.onPointer(x, y)) {
            state = 1;
        } else if (itemMenu.onPointer(x, y)) {
            state = 0;
        } else {
            KeyState.addKeys(131072);
        }
    }

    @Override
    protected final void postUpdate() {
        UiLayout.getInstance().setVisible(14, itemMenu.getCurrentId(), false);
        HudRenderer.reset();
        GameCanvas.game.map.scrollTo(Camera.getInstance().position, true);
    }

    @Override
    protected final void updateTimers() {
        switch (state) {
            case 0:
                itemMenu.handleInput();
                // A back press on the tab list makes the screen manager reload.
                if (KeyState.isPressed(131072))
                    ScreenManager.getInstance().reload();
                break;

            case 1:
                cursorMenu.handleInput();
                if (KeyState.isPressed(131072)) {
                    UiLayout.getInstance().setVisible(14, cursorMenu.getCurrentId(), false);
                    state = 0;
                    itemMenu.setIndex(itemMenu.getIndex());
                }
                break;

            case 2:
                if (confirming) {
                    // Keys are read only while category 25 element 1 passes checkState, the same
                    // check render uses before it draws the confirmation text.
                    if (UiLayout.getInstance().checkState(25, 1)) {
                        // 327680 includes the 262144 bit, which is the key onTap adds for a tap on
                        // the confirmation's button.
                        if (KeyState.isPressed(327680)) {
                            short itemId = itemIds[cursorMenu.getIndex()];
                            int cost;
                            if (itemMenu.getIndex() == 0)
                                cost = GameData.itemNumbers[itemId][GameData.PRICE_COL] * count;
                            else
                                cost = GameData.itemAttrs[itemId][GameData.VALUE_COL] * count;
                            // With a cost of 150, a turnCount of 120 gets only the message and
                            // nothing is taken. A turnCount of 200 drops to 50 and the item is
                            // applied.
                            if (GameCanvas.game.focus.turnCount < cost) {
                                BaseScreen.showMessage("\u91d1\u5e01\u4e0d\u8db3");
                            } else {
                                GameCanvas.game.focus.turnCount -= cost;
                                if (itemMenu.getIndex() == 0) {
                                    GameCanvas.game.focus.skillBar.setLevel(itemId, count);
                                } else {
                                    short slots[] = SkillSlot.collect(itemId, GameCanvas.game.focus.level, (short) 0);
                                    GameCanvas.game.focus.skillBar.setSlots(itemId, slots);
                                }
                            }
                            // Both a purchase and a shortage end here, and cancelPurchase picks
                            // the next step by tab.
                            cancelPurchase();
                        } else if (KeyState.isPressed(131072))
                            cancelPurchase();
                    }
                } else if (KeyState.isPressed(4)) {
                    // count never drops below 1 and has no upper limit.
                    if (count > 1)
                        count--;
                } else if (KeyState.isPressed(8))
                    count++;
                else if (KeyState.isPressed(327680))
                    confirmPurchase();
                else if (KeyState.isPressed(131072))
                    enterCursor();
                break;
        }
    }
}
