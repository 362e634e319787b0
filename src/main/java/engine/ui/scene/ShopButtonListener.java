/*
 * Listener for ShopScene's cursor list, which ShopItemListener builds with it. Selecting an item
 * highlights its element of UI category 14, makes it stateful and clears its scroll. Each cell
 * draws the item's icon, and confirming a valid item sets the quantity to 1 and enters the
 * purchase step.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.SelectionListener;

final class ShopButtonListener
implements SelectionListener {
    final ShopScene owner;

    ShopButtonListener(ShopScene scene) {
        owner = scene;
    }

    @Override
    public final void onSelect(int index) {
        HudRenderer.setSelection(14, owner.cursorMenu.getCurrentId());
        UiLayout.getInstance().setStateful(14, owner.cursorMenu.getCurrentId());
        UiLayout.getInstance().clearScroll(14, owner.cursorMenu.getCurrentId());
    }

    @Override
    public final void drawItem(TextPainter g, int category, int cell, int index) {
        short itemId = owner.itemIds[index];
        // Tab 0 items take their icon from the stock column of itemNumbers and other tabs from the
        // icon column of itemAttrs, matching how ShopScene reads their names and prices.
        if (owner.itemMenu.getIndex() == 0)
            UiLayout.getInstance().drawIcon(g, GameData.itemNumbers[itemId][GameData.STOCK_COL], category, cell);
        else
            UiLayout.getInstance().drawIcon(g, GameData.itemAttrs[itemId][GameData.ICON_COL], category, cell);
    }

    @Override
    public final void onConfirm(int index) {
        if (index >= 0 && index < owner.itemIds.length) {
            owner.count = 1;
            owner.enterItemMenu();
        }
    }
}
