/*
 * Listener for ShopScene's tab list. Selecting a tab rebuilds the shop's item ids and a new cursor
 * PagedList over them, wired to the shop's cursor listener. Confirming a tab moves the shop to
 * state 1 and selects the first item.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.data.GameData;
import engine.ui.widget.HudRenderer;
import engine.ui.widget.PagedList;
import engine.ui.widget.SelectionListener;

final class ShopItemListener
implements SelectionListener {
    final ShopScene owner;

    ShopItemListener(ShopScene scene) {
        owner = scene;
    }

    @Override
    public final void onSelect(int index) {
        HudRenderer.setSelection(14, owner.itemMenu.getCurrentId());
        owner.cursorMenu = null;
        // Tab 0 uses the type's typeItems as they are. A tab n above 0 keeps the entries of
        // typeAllItems whose category column equals n - 1, so tab 2, for example, keeps category
        // 1.
        if (index == 0) {
            owner.itemIds = GameData.typeItems[owner.type];
        } else {
            // Keep only the items whose category matches the selected tab.
            short all[] = GameData.typeAllItems[owner.type];
            // buffer is sized for the case where every item matches and then cut to found entries.
            // A tab with no matches gives a zero-length array and a list with a count of 0.
            short buffer[] = new short[all.length];
            int found = 0;
            for (int k = 0; k < buffer.length; k++)
                if (GameData.itemAttrs[all[k]][GameData.CATEGORY_COL] == index - 1) {
                    buffer[found] = all[k];
                    found++;
                }

            short filtered[] = new short[found];
            System.arraycopy(buffer, 0, filtered, 0, found);
            owner.itemIds = filtered;
        }
        owner.cursorMenu = new PagedList((short) 14, (short) 7, 24, 8, owner.itemIds.length, owner.cursorListener);
        owner.cursorMenu.keyPrev = 4;
        owner.cursorMenu.keyNext = 8;
        owner.cursorMenu.keyPagePrev = 1;
        owner.cursorMenu.keyPageNext = 2;
    }

    @Override
    public final void drawItem(TextPainter g, int category, int cell, int index) {
    }

    @Override
    public final void onConfirm(int index) {
        owner.state = 1;
        owner.cursorMenu.selectFirst();
    }
}
