package engine.ui.widget;

import app.core.Rect2;
import engine.data.UiLayout;

/**
 * An on/off pair of layout cells: cell is "on" and cell + 1 is "off". It draws nothing itself; the
 * state is shown by the visibility of the two cells when their category is drawn.
 */
public final class ToggleButton {

    private short category;
    private short cell;

    public ToggleButton(short category, short cell) {
        this.category = category;
        this.cell = cell;
    }

    /**
     * A tap on either cell switches to it.
     */
    public final void onPointer(int x, int y) {
        if (Rect2.contains(UiLayout.getInstance().getRect(category, cell), x, y)) {
            setState(0);
        } else if (Rect2.contains(UiLayout.getInstance().getRect(category, cell + 1), x, y)) {
            setState(1);
        }
    }

    /**
     * State 0 highlights the on cell and state 1 the off cell.
     */
    public final void setState(int state) {
        UiLayout.getInstance().setVisible(category, cell, state == 0);
        UiLayout.getInstance().setVisible(category, cell + 1, state == 1);
    }
}
