/*
 * Handles a LevelScreen's menu list. Moving the selection marks the current cell stateful in
 * layout category 12. Confirming hides that cell, stores the list index as the screen's choice
 * (narrowed to a byte) and reloads the screen. Each row is drawn from the screen's row texts, red
 * for the current index and white otherwise.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.data.ChoiceMenus;
import engine.data.UiLayout;
import engine.screen.ScreenManager;
import engine.ui.widget.SelectionListener;

final class MenuListener implements SelectionListener {

    final LevelScreen owner;

    MenuListener(LevelScreen screen) {
        owner = screen;
    }

    @Override
    public final void onSelect(int index) {
        UiLayout.getInstance().setStateful(12, owner.menuList.getCurrentId());
    }

    @Override
    public final void onConfirm(int index) {
        UiLayout.getInstance().setVisible(12, owner.menuList.getCurrentId(), false);
        ChoiceMenus.getInstance();
        ChoiceMenus.setChoice(owner.id, (byte) owner.menuList.getIndex());
        // Reload runs only after the choice is stored, so the rebuilt screen sees it.
        ScreenManager.getInstance().reload();
    }

    @Override
    public final void drawItem(TextPainter g, int category, int cell, int index) {
        UiLayout.getInstance().drawAlignedText(g, owner.rows[index], owner.menuList.getIndex() == index ? 0xff0000 : 0xffffff, category, cell, 33);
    }
}
