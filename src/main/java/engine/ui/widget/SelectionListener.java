package engine.ui.widget;

import app.core.TextPainter;

/**
 * Told by a PagedList when its highlight moves, when the highlighted entry is confirmed, and once
 * for every entry of the page it draws.
 */
public interface SelectionListener {

    void onSelect(int index);

    void onConfirm(int index);

    void drawItem(TextPainter g, int category, int cell, int index);
}
