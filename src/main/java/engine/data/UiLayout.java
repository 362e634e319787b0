/*
 * Draws a screen layout read from a file as categories of cells. Each cell is a short array giving
 * its position, size, animation and actions, plus runtime fields for visibility, animation state,
 * enabling and text scroll. Stored rectangles are shifted by fixed offsets into screen
 * coordinates. Cells are drawn with the layout's own two animations, while the static
 * HeroSpec.atoms is switched to the layout's atom table. Stateful cells keep their frame state in
 * a table keyed by category and cell. The text drawers scroll overflowing text up one pixel per
 * call, and drawTypedText reveals text one character per call through static fields.
 */
package engine.data;

import app.core.Point;
import app.core.Rect2;
import app.core.ResourceReader;
import app.core.TextPainter;

import engine.data.anim.Atom;
import engine.data.anim.HeroSpec;
import engine.util.GameUtils;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiLayout {
    private static UiLayout instance;
    public HeroSpec[] animations;
    private String[] names;
    private short[][] subIndices;
    // Per category and cell: 23 shorts, the first 18 read from the layout file.
    private short[][][] cellData;
    public Atom[] atoms;

    /**
     * Both offsets are subtracted from the stored coordinates, so a cell at x 10, y 20 lands at
     * screen x 178, y 76.
     */
    private int offsetX;

    private int offsetY;

    /**
     * Maps String.valueOf(category << 8 | cell) to a two-element state array; category 6, cell 3
     * gives the key "1539". Keys stay distinct only while cell is below 256.
     */
    private Hashtable stateCache;

    private UiLayout() {
        this.offsetX = -168;
        this.offsetY = -56;

        this.stateCache = new Hashtable();
    }

    /**
     * Field 22 is not read from the file and starts at zero. It shifts the cell's text vertically.
     */
    private void setScroll(int category, int cell, short value) {
        this.cellData[category][cell][22] = value;
    }

    public static UiLayout getInstance() {
        if(instance == null) {
            instance = new UiLayout();
        }
        return instance;
    }

    /**
     * With x 10 and width 40, the center x is 10 + 168 + 20 = 198; y is worked out the same way
     * from fields 10 and 12.
     */
    private Point getCellCenter(int category, int cell) {
        return new Point(this.cellData[category][cell][9] - this.offsetX + (this.cellData[category][cell][11] >> 1), this.cellData[category][cell][10] - this.offsetY + (this.cellData[category][cell][12] >> 1));
    }

    private int getScroll(int category, int cell) {
        return this.cellData[category][cell][22];
    }

    /**
     * Static reveal progress shared by every caller of drawTypedText: typedCount characters of
     * typedText are shown out of typedLength.
     */
    static int typedLength = 0;

    static int typedCount = 0;

    static String typedText = "";

    static int typingState = 1;

    /**
     * Paints a fill of width * value / max in cell 14 of the category, one pixel row at a time in
     * color bands. max must not be zero and colors must not be empty.
     */
    public static void drawVerticalBars(TextPainter painter, int[] colors, int category, int value, int max) {
        Rect2 rect = getInstance().getRect(category, 14);
        int height = rect.height();
        int width = rect.width();
        int left = rect.left();
        int top = rect.top();
        int fillWidth = width * value / max;
        int band = height / colors.length;
        Graphics graphics = painter.getGraphics();
        int oldColor = graphics.getColor();
        int step = 0;
        int rowInPair = 0;
        int shift = 0;
        int colorIndex = 0;
        int row = 0;

        while(row < height) {
            // shift grows by one every two rows, so rows 0 and 1 start at left + height, rows 2
            // and 3 at left + height - 1, and so on, giving a slanted left edge.
            if(rowInPair == 2) {
                rowInPair = 0;
                ++shift;
            }

            graphics.setColor(colors[colorIndex]);
            graphics.fillRect(height - shift + left, top + row, fillWidth, 1);
            // The color advances after the row where step reaches the next band boundary. Example:
            // height 9 with three colors paints rows 0–3, 4–6 and 7–8. Rows past the last band keep
            // the last color, so height 11 paints rows 7–10 in it.
            if(step == (colorIndex + 1) * band && colorIndex < colors.length - 1) {
                ++colorIndex;
            }

            ++row;
            ++rowInPair;
            ++step;
        }

        graphics.setColor(oldColor);
    }

    /**
     * Fields 9 to 12 are x, y, width and height; x and y are shifted by the offsets, while width
     * and height are used as stored.
     */
    public final Rect2 getRect(int category, int cell) {
        return new Rect2(this.cellData[category][cell][9] - this.offsetX, this.cellData[category][cell][10] - this.offsetY, this.cellData[category][cell][11], this.cellData[category][cell][12]);
    }

    /**
     * Same fill width and color band rule as drawVerticalBars, but inside a rectangle given by the
     * caller instead of a layout cell.
     */
    public static void drawBarsWithRect(TextPainter painter, int[] colors, Rect2 rect, int value, int max) {
        int height = rect.height();
        int width = rect.width();
        int left = rect.left();
        int top = rect.top();
        int fillWidth = width * value / max;
        int band = height / colors.length;
        Graphics graphics = painter.getGraphics();
        int oldColor = graphics.getColor();
        int step = 0;
        int rowCounter = 0;
        int shift = 0;
        int colorIndex = 0;
        int row = 0;

        while(row < height) {
            if(rowCounter == 0) {
                rowCounter = 0;
                ++shift;
            }

            graphics.setColor(colors[colorIndex]);
            graphics.fillRect(height - shift + left, top + row, fillWidth, 1);
            if(step == (colorIndex + 1) * band && colorIndex < colors.length - 1) {
                ++colorIndex;
            }

            ++row;
            ++rowCounter;
            ++step;
        }

        graphics.setColor(oldColor);
    }

    /**
     * Drops the cached state of every cell in the category, so the next draw of a stateful cell
     * there starts from a fresh zeroed state.
     */
    public final void clearCache(int category) {
        int count = this.cellData[category].length;

        for(int cell = 0; cell < count; ++cell) {
            String key = String.valueOf(category << 8 | cell);
            this.stateCache.remove(key);
        }

    }

    /**
     * Field 18 picks the action that drawCell and checkState use: 1 selects field 16, any other
     * value selects field 3.
     */
    public final void setVisible(int category, int cell, boolean visible) {
        this.cellData[category][cell][18] = (short)(visible?1:0);
    }

    /**
     * Draws each cell of category 6 except cell 1 against the layout's atoms, then restores the
     * previous HeroSpec.atoms.
     */
    public final void drawPanel(TextPainter painter) {
        Atom[] savedAtoms = HeroSpec.atoms;
        HeroSpec.atoms = this.atoms;
        int count = this.cellData[6].length;

        for(int cell = 0; cell < count; ++cell) {
            if(cell != 1) {
                this.drawCell(painter, 6, cell);
            }
        }

        HeroSpec.atoms = savedAtoms;
    }

    public final void drawCategory(TextPainter painter, int category) {
        Atom[] savedAtoms = HeroSpec.atoms;
        HeroSpec.atoms = this.atoms;
        int count = this.cellData[category].length;

        for(int cell = 0; cell < count; ++cell) {
            this.drawCell(painter, category, cell);
        }

        HeroSpec.atoms = savedAtoms;
    }

    /**
     * Cell -1, and any cell whose field 20 is 1, is skipped, so setEnabled(..., true) stops a cell
     * from being drawn. A negative action also draws nothing. A field 2 of -1 falls back to the
     * first layout animation.
     */
    public final void drawCell(TextPainter painter, int category, int cell) {
        if(cell != -1 && !this.isEnabled(category, cell)) {
            short action;
            if(this.isVisible(category, cell)) {
                action = this.cellData[category][cell][16];
            } else {
                action = this.cellData[category][cell][3];
            }

            short animationIndex = this.cellData[category][cell][2];
            if(action >= 0) {
                HeroSpec animation = this.animations[0];
                if(animationIndex != -1) {
                    animation = this.animations[animationIndex];
                }

                // A stateful cell (field 19 set) keeps its frame across calls: the cached state,
                // or a new zeroed one, is drawn, advanced and stored back. When field 21 is 1,
                // advancing stops once the animation reports the action finished, so the same
                // state is drawn on each later call.
                if(this.cellData[category][cell][19] == 1) {
                    String key = String.valueOf(category << 8 | cell);
                    short[] state;
                    if(this.stateCache.containsKey(key)) {
                        state = (short[])this.stateCache.get(key);
                    } else {
                        state = new short[2];
                    }

                    animation.draw(painter, action, state[0], this.getCellCenter(category, cell), false);
                    if(this.cellData[category][cell][21] != 1 || !animation.isFinished(action, state)) {
                        animation.advanceFrame(action, state);
                    }

                    this.stateCache.put(key, state);
                } else {
                    // Non-stateful cells always draw frame 0.
                    animation.draw(painter, action, 0, this.getCellCenter(category, cell), false);
                }
            }
        }
    }

    /**
     * The next drawTextAt or drawTypedText on this cell starts at the rectangle's top.
     */
    public final void clearScroll(int category, int cell) {
        this.cellData[category][cell][22] = 0;
    }

    /**
     * Uses cell 39 of category 14 with anchor 20, which places the text at the rectangle's
     * top-left corner.
     */
    public final void drawText(TextPainter painter, String text) {
        this.drawAlignedText(painter, text, 16777215, 14, 39, 20);
    }

    /**
     * The text is wrapped to the cell width under a clip on the cell and shifted down by the
     * cell's scroll value.
     */
    public final void drawTextAt(TextPainter painter, String text, int color, int category, int cell) {
        int oldColor = painter.getGraphics().getColor();
        painter.getGraphics().setColor(color);
        Rect2 rect = this.getRect(category, cell);
        painter.setClip(rect);
        int scroll = this.getScroll(category, cell);
        int left = rect.left();
        int y = rect.top() + scroll;
        int textHeight = painter.wrapAndDraw(GameUtils.splitLines(text), left, y, rect.width(), 20);
        // When the drawn height exceeds the rectangle height by more than 2, each call moves the
        // text up one pixel until its bottom reaches the top, then restarts it one rectangle
        // height lower. Example: top 100, height 50, text height 80. Scroll falls from 0 to -80,
        // where 20 + 80 no longer exceeds 100, so scroll becomes 50 and the text re-enters from
        // below.
        if(textHeight > rect.height() + 2) {
            if(textHeight + y > rect.top()) {
                this.setScroll(category, cell, (short)(scroll - 1));
            } else {
                this.setScroll(category, cell, (short)rect.height());
            }
        }

        painter.getGraphics().setColor(oldColor);
        // The clip is reset to a fixed 512 by 320 area, not to the clip in place before the call.
        painter.getGraphics().setClip(0, 0, 512, 320);
    }

    /**
     * Each anchor takes the matching point of the cell's rectangle: 20 top-left, 17 top center and
     * 24 top-right, and 36, 33 and 40 the same along the bottom. Anchor 3 draws top-centered 7
     * pixels above the rectangle's center. Any other anchor draws nothing, though the color is
     * still set and restored.
     */
    public final void drawAlignedText(TextPainter painter, String text, int color, int category, int cell, int anchor) {
        int oldColor = painter.getGraphics().getColor();
        Rect2 rect = this.getRect(category, cell);
        painter.getGraphics().setColor(color);
        switch (anchor) {
            case 3:
                int centerX = rect.centerX();
                int centerY = rect.centerY();
                TextPainter.lineHeight();
                painter.drawString(text, centerX, centerY - 7, 17);
                break;
            case 17:
                painter.drawString(text, rect.centerX(), rect.top(), anchor);
                break;
            case 20:
                painter.drawString(text, rect.left(), rect.top(), anchor);
                break;
            case 24:
                painter.drawString(text, rect.right(), rect.top(), anchor);
                break;
            case 33:
                painter.drawString(text, rect.centerX(), rect.bottom(), anchor);
                break;
            case 36:
                painter.drawString(text, rect.left(), rect.bottom(), anchor);
                break;
            case 40:
                painter.drawString(text, rect.right(), rect.bottom(), anchor);
                break;
        }

        painter.getGraphics().setColor(oldColor);
    }

    /**
     * The digit strip holds 11 equal glyphs, the ten digits and then '/', and one glyph is drawn
     * per character. An unlisted anchor draws at 0, 0. drawY centers each glyph vertically on y.
     */
    public final void drawImageNumber(TextPainter painter, Image digits, String text, int category, int cell, int anchor) {
        int length = text.length();
        int digitWidth = digits.getWidth() / 11;
        int height = digits.getHeight();
        Rect2 rect = this.getRect(category, cell);
        int x;
        int y;
        switch (anchor) {
            case 3:
                // With 4 characters of width 8, the string starts 16 pixels left of the center.
                x = rect.centerX() - length * digitWidth / 2;
                y = rect.centerY();
                break;
            case 6:
                x = rect.left();
                y = rect.centerY();
                break;
            case 17:
                x = rect.left() + 5;
                y = rect.centerY() - 1;
                break;
            case 36:
                x = rect.left() + digitWidth;
                y = rect.bottom() - height;
                break;
            case 40:
                x = rect.right() - length * digitWidth;
                y = rect.bottom() - height;
                break;
            default:
                x = 0;
                y = 0;
                break;
        }

        Graphics graphics = painter.getGraphics();
        int drawY = y - height / 2;

        for(int i = 0; i < length; ++i) {
            int drawX = x + i * digitWidth;
            // A digit c uses strip column (c - '0') * digitWidth, so '7' with width 8 starts at x
            // 56. drawRegion's anchor 20 places each glyph by its top-left corner.
            switch (text.charAt(i)) {
                // '/' is the glyph after the ten digits
                case 47:
                    graphics.drawRegion(digits, 10 * digitWidth, 0, digitWidth, height, 0, drawX, drawY, 20);
                    break;
                default:
                    try {
                        graphics.drawRegion(digits, (text.charAt(i) - 48) * digitWidth, 0, digitWidth, height, 0, drawX, drawY, 20);
                    } catch (Exception e) {
                        graphics.drawRegion(digits, (text.charAt(i) - 48) * digitWidth, 0, digitWidth, height, 0, drawX, drawY, 20);
                        break;
                    }
                    break;
            }
        }

    }

    /**
     * Draws slot 2 of GameResources at the cell's center with no state, which shows frame 0.
     */
    public final void drawIcon(TextPainter painter, short action, int category, int cell) {
        Rect2 rect = this.getRect(category, cell);
        GameResources.getInstance().drawSlot(painter, 2, action, rect.getCenter(), null);
    }

    /**
     * value is out of 10000, so width 120 with value 2500 fills 30 pixels. Each color paints a
     * band of height / colors.length rows from the top, so height 10 with three colors paints rows
     * 0 to 8 and leaves row 9 unpainted.
     */
    public final void drawGauge(TextPainter painter, int[] colors, int value) {
        Rect2 rect = this.getRect(8, 21);
        int fillWidth = rect.width() * value / 10000;
        int band = rect.height() / colors.length;
        Graphics graphics = painter.getGraphics();
        int oldColor = graphics.getColor();
        int left = rect.left();

        for(int i = 0; i < colors.length; ++i) {
            graphics.setColor(colors[i]);
            graphics.fillRect(left, rect.top() + i * band, fillWidth, band);
        }

        graphics.setColor(oldColor);
    }

    /**
     * Layout file: a name count, then for each name a short count, that many shorts and a UTF
     * string. Then a category count, and for each category a cell count followed by 18 shorts per
     * cell.
     */
    public final void load(String layoutPath, String animationPath) {
        try {
            ResourceReader reader = new ResourceReader(layoutPath);
            short nameCount = reader.readShort();
            this.names = new String[nameCount];
            this.subIndices = new short[nameCount][];

            for(int i = 0; i < nameCount; ++i) {
                short count = reader.readShort();
                this.subIndices[i] = new short[count];

                for(int k = 0; k < count; ++k) {
                    this.subIndices[i][k] = reader.readShort();
                }

                this.names[i] = reader.readUTF();
            }

            short categoryCount = reader.readShort();
            this.cellData = new short[categoryCount][][];

            for(int category = 0; category < categoryCount; ++category) {
                short cellCount = reader.readShort();
                this.cellData[category] = new short[cellCount][];

                for(int cell = 0; cell < cellCount; ++cell) {
                    this.cellData[category][cell] = new short[23];

                    for(int field = 0; field < 18; ++field) {
                        this.cellData[category][cell][field] = reader.readShort();
                    }
                }
            }

            // Close is reached only when every read succeeds. Otherwise the trace is printed and
            // loading goes on to the animations, with the tables as far as they were read.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each call replaces both tables, then reads animation 0 and animation 1 in two pack
        // passes. The second pass marks atoms for both animations, but skips those the first pass
        // already loaded.
        this.animations = new HeroSpec[2];
        this.atoms = new Atom[60];
        if(this.animations[0] == null) {
            GameResources.loadPack(animationPath, new int[]{0}, this.animations, this.atoms);
        }

        if(this.animations[1] == null) {
            GameResources.loadPack(animationPath, new int[]{1}, this.animations, this.atoms);
        }

        System.out.println("hello");
    }

    // Shows one more character of the text per call; returns true while the text is not fully shown.
    public final boolean drawTypedText(TextPainter painter, String text, boolean showAll) {
        // Text that is not equal to the last text restarts the reveal at zero characters, while
        // the same text continues it.
        if(!typedText.equals(text)) {
            typedText = text;
            typedLength = text.length();
            typedCount = 0;
            typingState = 0;
        }

        // With showAll the whole text is drawn in this call, and the call returns false.
        if(showAll) {
            typedCount = typedLength;
        }

        int oldColor = painter.getGraphics().getColor();
        painter.getGraphics().setColor(16777215);
        Rect2 rect = this.getRect(17, 2);
        painter.setClip(rect);
        int scroll = this.getScroll(17, 2);
        int left = rect.left();
        int y = rect.top() + scroll;
        // Draws only the characters revealed before this call. For "abc", calls one to three draw
        // "", "a" and "ab" and return true; call four draws "abc" and returns false.
        int textHeight = painter.wrapAndDraw(GameUtils.splitLines(text.substring(0, typedCount)), left, y, rect.width(), 20);
        // Scrolls the same way as drawTextAt, using the scroll field of cell 2 in category 17.
        if(textHeight > rect.height() + 2) {
            if(textHeight + y > rect.top()) {
                this.setScroll(17, 2, (short)(scroll - 1));
            } else {
                this.setScroll(17, 2, (short)rect.height());
            }
        }

        boolean typing;
        if(typedCount == typedLength) {
            typing = false;
        } else {
            if(typedCount < typedLength) {
                ++typedCount;
            }

            typing = true;
        }

        painter.getGraphics().setColor(oldColor);
        painter.getGraphics().setClip(0, 0, 512, 320);

        return typing;
    }

    public final void setEnabled(int category, int cell, boolean enabled) {
        this.cellData[category][cell][20] = (short)(enabled?1:0);
    }

    /**
     * Draws a bar of height / total rows at height * position / total rows down. With height 100,
     * total 4 and position 2, a 25-row bar starts 50 rows down. total must not be zero.
     */
    public final void drawProgressBar(TextPainter painter, int position, int total) {
        int oldColor = painter.getGraphics().getColor();
        Rect2 rect = this.getRect(14, 42);
        int barHeight = rect.height() / total;
        int offset = rect.height() * position / total;
        Graphics graphics = painter.getGraphics();
        graphics.setColor(4541776);
        graphics.fillRect(rect.left(), offset + rect.top(), rect.width(), barHeight);
        graphics.setColor(oldColor);
    }

    /**
     * Centers the text on cell 2 of category 10 using its measured visible width, with its top at
     * the rectangle's top.
     */
    public final void drawCenteredText(TextPainter painter, String text) {
        int oldColor = painter.getGraphics().getColor();
        Rect2 rect = this.getRect(10, 2);
        painter.getGraphics().setColor(16777215);
        int width = TextPainter.measureVisibleWidth(text, 0, text.length());
        painter.drawColoredText(text, rect.centerX() - (width >> 1), rect.top(), 20);
        painter.getGraphics().setColor(oldColor);
    }

    public final boolean isVisible(int category, int cell) {
        return this.cellData[category][cell][18] == 1;
    }

    public final void setStateful(int category, int cell) {
        this.cellData[category][cell][19] = 1;
    }

    /**
     * Also sets the sticky flag and stores a zeroed state, so the cell's animation restarts on its
     * next draw.
     */
    public final void makeStateful(int category, int cell) {
        this.setStateful(category, cell);
        this.setSticky(category, cell);
        String key = String.valueOf(category << 8 | cell);
        this.stateCache.put(key, new short[2]);
    }

    /**
     * Field 21 set to 1 stops drawCell from advancing the state once the animation reports it
     * finished.
     */
    public final void setSticky(int category, int cell) {
        this.cellData[category][cell][21] = 1;
    }

    /**
     * Returns true when no state is cached; otherwise reports whether the cached state is finished
     * for the cell's current action. Field 2 is used directly as the index here, so unlike in
     * drawCell it must not be -1.
     */
    public final boolean checkState(int category, int cell) {
        boolean finished = true;
        short animationIndex = this.cellData[category][cell][2];
        HeroSpec animation = this.animations[animationIndex];
        short action;
        if(this.isVisible(category, cell)) {
            action = this.cellData[category][cell][16];
        } else {
            action = this.cellData[category][cell][3];
        }

        String key = String.valueOf(category << 8 | cell);
        if(this.stateCache.containsKey(key)) {
            finished = animation.isFinished(action, (short[])this.stateCache.get(key));
        }

        return finished;
    }

    public final boolean isEnabled(int category, int cell) {
        return this.cellData[category][cell][20] == 1;
    }
}
