/*
 * A selectable list of layout cells in one category, shown one page at a time. items holds the
 * cell ids of one page, and index runs over count entries, with entry i drawn in cell items[i %
 * items.length]. setIndex moves the highlight between cells and tells the listener. handleInput
 * steps by one or by pageSize with wraparound, or confirms; taps select or confirm. The listener
 * draws every entry and receives select and confirm events.
 */
package engine.ui.widget;

import app.core.Rect2;
import engine.data.UiLayout;
import engine.support.KeyState;
import app.core.TextPainter;

public final class PagedList {

    /**
     * Key masks tested through KeyState for moving by one entry and by a page; callers may
     * reassign them.
     */
    public int keyPrev = 1;
    public int keyNext = 2;
    public int keyPagePrev = 4;
    public int keyPageNext = 8;
    public static int defaultColor = 0xbfff;
    public static int highlightColor = 0x7a7a7a;
    /**
     * These block only the next and previous keys; paging and confirm still work.
     */
    public boolean disableNext;
    public boolean disablePrev;
    private int count;
    private int index;
    private int pageSize;
    private short baseId;
    private short[] items;
    /**
     * Set true by the constructors and not changed here, so movement wraps.
     */
    private boolean circular;
    private SelectionListener listener;

    public PagedList(SelectionListener listener) {
        // Defaults: category 14, six cells starting at 0x1f, a paging step of six, and six
        // entries.
        this((short) 14, (short) 0x1f, 6, 6, listener);
    }

    public PagedList(short category, short firstCell, int rows, int count, SelectionListener listener) {
        this(category, firstCell, rows, rows, count, listener);
    }

    /**
     * pageStep becomes the page step used by paging keys, and count becomes the total entry
     * count.
     */
    public PagedList(short category, short firstCell, int rows, int pageStep, int count, SelectionListener listener) {
        baseId = category;
        this.listener = listener;
        circular = true;
        fillItems(firstCell, rows);
        index = 0;
        pageSize = pageStep;
        this.count = count;
    }

    /**
     * Cell ids are consecutive, starting at startIdx.
     */
    private void fillItems(short startIdx, int itemCount) {
        items = new short[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = (short) (startIdx + i);
        }
    }

    /**
     * i is not checked: it must be below count, and items must be non-empty, because getCurrentId
     * reduces i modulo items.length.
     */
    public final void setIndex(int i) {
        UiLayout.getInstance().setVisible(baseId, getCurrentId(), false);
        index = i;
        UiLayout.getInstance().setVisible(baseId, getCurrentId(), true);
        if (listener != null) {
            listener.onSelect(index);
        }
    }

    public final void draw(TextPainter g) {
        // Draws only the page holding index, e.g. with 6 cells and index 8 it draws entries 6 to
        // 11, stopping at count.
        int idx = index / items.length;
        for (int i = items.length * idx; i < (idx + 1) * items.length && i < count; i++) {
            short id = items[i % items.length];
            if (listener != null) {
                listener.drawItem(g, baseId, id, i);
            }
        }
    }

    /**
     * The ids become one page holding every entry, so count becomes items.length; index is left
     * unchanged.
     */
    public final void setItems(short[] ids) {
        items = ids;
        count = items.length;
    }

    public final short[] getItems() {
        return items;
    }

    public final int getItemCount() {
        return items.length;
    }

    public final int getCount() {
        return count;
    }

    public final int getPageCount() {
        // Ceiling division, e.g. 13 entries over 6 cells gives 3 pages; the result is at least 1,
        // and 1 when items is empty.
        return items.length != 0 ? Math.max(1, (count + items.length - 1) / items.length) : 1;
    }

    public final int getPageIndex() {
        return items.length != 0 ? index / items.length : 0;
    }

    public final void selectFirst() {
        setIndex(0);
    }

    /**
     * Only the first match acts on each call, checked in this order: next, previous, confirm, page
     * back, page forward. Paging is skipped when pageSize equals the cell count of a page.
     */
    public final void handleInput() {
        if (count > 0 && !disableNext && KeyState.isPressed(keyNext)) {
            selectNext();
        } else if (count > 0 && !disablePrev && KeyState.isPressed(keyPrev)) {
            if (circular || index > 0) {
                // Steps back with wraparound, e.g. entry 0 of 5 goes to 4.
                setIndex((index + count - 1) % count);
            } else {
                UiLayout.getInstance().setVisible(baseId, items[index], false);
                if (listener != null) {
                }
            }
        } else if (count > 0 && KeyState.isPressed(327680)) {
            if (listener != null) {
                listener.onConfirm(index);
            }
        } else if (count > 0 && KeyState.isPressed(keyPagePrev) && pageSize != items.length) {
            if (circular || index >= pageSize) {
                // Moves back one page, keeping the offset within the page and clamping to the last
                // entry. Example: pageSize 6, count 14, index 2 gives 3 pages and a target of
                // (0+2)%3*6+2 = 14, clamped to 13.
                int currentPage = index / pageSize;
                int pageOffset = index % pageSize;
                int totalPages = (count + pageSize - 1) / pageSize;
                setIndex(Math.min((currentPage + totalPages - 1) % totalPages * pageSize + pageOffset, count - 1));
            }
        } else if (count > 0 && KeyState.isPressed(keyPageNext) && pageSize != items.length && (circular || index < count - pageSize)) {
            int currentPage = index / pageSize;
            int pageOffset = index % pageSize;
            int totalPages = (count + pageSize - 1) / pageSize;
            // Forward paging wraps the same way, e.g. index 13 with pageSize 6 and count 14 is
            // page 2, offset 1, so it goes to page 0, entry 1.
            setIndex(Math.min((currentPage + 1) % totalPages * pageSize + pageOffset, count - 1));
        }
    }

    /**
     * A tap on an entry of the page shown highlights it; a tap on the highlighted entry presses
     * the confirm key, so handleInput confirms it. False when the tap hits no entry.
     */
    public final boolean onPointer(int x, int y) {
        int first = getPageIndex() * items.length;
        for (int i = first; i < first + items.length && i < count; i++) {
            if (Rect2.contains(UiLayout.getInstance().getRect(baseId, items[i % items.length]), x, y)) {
                if (i == index) {
                    KeyState.addKeys(262144);
                } else {
                    setIndex(i);
                }
                return true;
            }
        }
        return false;
    }

    public final void selectNext() {
        // count must be above 0, or the modulo divides by zero; handleInput checks this before
        // calling.
        if (circular || index < count - 1) {
            setIndex((index + 1) % count);
        }
    }

    public final int getIndex() {
        return index;
    }

    public final short getCurrentId() {
        // items must be non-empty, or the modulo divides by zero.
        return items[index % items.length];
    }

    /**
     * Hides the highlight and returns to entry 0 without setIndex, so the listener hears nothing
     * and no cell stays highlighted.
     */
    public final void clearSelection() {
        if (items.length > 0) {
            UiLayout.getInstance().setVisible(baseId, getCurrentId(), false);
        }
        index = 0;
    }
}
