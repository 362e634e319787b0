/*
 * Static drawing helpers for the HUD of the focused game object. They draw a selection frame that
 * glides between layout rects, numbers and text built from digit images, two stat gauges, an
 * experience bar, the level, skill cooldown icons, and text split into pages for a layout cell.
 * loadImages must run before any image-based draw, since numImages and cornerImage start null;
 * Widget's constructor calls it. setSelection, drawSelection and reset share the two rect fields,
 * and drawExpBar keeps its eased value between calls.
 */
package engine.ui.widget;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.util.GameUtils;

import javax.microedition.lcdui.Image;

public final class HudRenderer {

    /**
     * Colour pairs passed to UiLayout's bar drawing; the top gauge shows stats[10] over stats[0],
     * the bottom one stats[11] over stats[1].
     */
    private static final int[] hpColors = new int[]{0xdb1b0f, 0xfe0301};
    private static final int[] spColors = new int[]{0xccbc5, 0x3ebe1};
    private static final int[] expColors = new int[]{0x30ff00, 0x1d9302};
    public static final int[] PALETTE = new int[]{0xffffff, 0x36ff00, 0x158eff, 0xe1ae00, 0xff00e4, 0xe83600};
    /**
     * prevRect is where the frame is drawn now, gliding toward currRect, the rect of the latest
     * selection; a null currRect means nothing is drawn.
     */
    private static Rect2 prevRect;
    private static Rect2 currRect;
    private static Image barImage;
    private static Image[] numImages;
    private static int selectedCategory;
    /**
     * Experience value the bar currently shows, eased toward the real value by drawExpBar.
     */
    private static int animatedExp;
    private static int selectedCell;
    private static Image cornerImage;

    /**
     * Each image loads once, and later calls do nothing. The order of numImages fixes the
     * imageIndex values 0 to 4 used by the draw methods.
     */
    public static void loadImages() {
        if (numImages == null) {
            numImages = new Image[5];
            numImages[0] = GameUtils.loadImage("num_w");
            numImages[1] = GameUtils.loadImage("num_g");
            numImages[2] = GameUtils.loadImage("xuecaoshuzi");
            numImages[3] = GameUtils.loadImage("levelCheckNumber");
            numImages[4] = GameUtils.loadImage("hero_level");
        }
        if (cornerImage == null) {
            cornerImage = GameUtils.loadImage("corner");
        }
    }

    /**
     * The previous target becomes the glide start; on the first call there is none, so the frame
     * appears on the target without moving.
     */
    public static final void setSelection(int category, int cell) {
        selectedCategory = category;
        selectedCell = cell;
        prevRect = currRect;
        currRect = UiLayout.getInstance().getRect(category, cell);
        if (prevRect == null) {
            prevRect = currRect;
        }
    }

    public static final void drawSelection(TextPainter gc) {
        if (currRect == null) {
            return;
        }
        // Moves the frame two thirds of the way towards the selected rect each call.
        if (!prevRect.equals(currRect)) {
            // Each edge becomes target minus two thirds of the remaining gap, e.g. left 90 toward
            // 0 goes 60, 40, 26, 17 and so on; integer division shrinks every gap to 0. Width and
            // height come from the new edges.
            prevRect = new Rect2(currRect.getLeft() - (currRect.getLeft() - prevRect.getLeft()) * 2 / 3,
                    currRect.getTop() - (currRect.getTop() - prevRect.getTop()) * 2 / 3,
                    (currRect.getRight() - (currRect.getRight() - prevRect.getRight()) * 2 / 3) - (currRect.getLeft() - (currRect.getLeft() - prevRect.getLeft()) * 2 / 3),
                    (currRect.getBottom() - (currRect.getBottom() - prevRect.getBottom()) * 2 / 3) - (currRect.getTop() - (currRect.getTop() - prevRect.getTop()) * 2 / 3));
        }
        // The corner image holds four equal-width frames side by side, in the order top-left,
        // top-right, bottom-left, bottom-right; each is centred on its corner of the rect.
        int width = cornerImage.getWidth() / 4;
        int height = cornerImage.getHeight();
        gc.drawImageClipped(prevRect.getLeft() - width / 2, prevRect.getTop() - height / 2, cornerImage, 0, width, height);
        gc.drawImageClipped(prevRect.getRight() - width / 2, prevRect.getTop() - height / 2, cornerImage, width, width, height);
        gc.drawImageClipped(prevRect.getLeft() - width / 2, prevRect.getBottom() - height / 2, cornerImage, width * 2, width, height);
        gc.drawImageClipped(prevRect.getRight() - width / 2, prevRect.getBottom() - height / 2, cornerImage, width * 3, width, height);
        gc.setClip(TextPainter.fullScreen);
    }

    public static final void drawHpGauge(TextPainter g, int category) {
        // The gauge uses cell 0xa of the given category.
        drawGaugeTop(g, UiLayout.getInstance().getRect(category, 0xa));
    }

    public static final void drawValue(TextPainter g, int category, int cell) {
        drawValueText(g, category, cell, GameCanvas.game.focus.turnCount, 0);
    }

    /**
     * Draws cap in cell i of category 0x17, using image 0 when j equals cap and image 1 otherwise.
     * When they differ, half of barImage goes at the cell's top-right corner: the right half when
     * j is above cap, the left half when it is below.
     */
    public static final void drawSlot(TextPainter g, int i, int j, int cap) {
        drawNumber(g, 0x17, i, cap, j == cap ? 0 : 1);
        if (j != cap) {
            Rect2 r = UiLayout.getInstance().getRect(0x17, i);
            int cx = r.getRight();
            int cy = r.getTop();
            g.drawImageClipped(cx, cy, barImage, barImage.getWidth() * (j >= cap ? 1 : 0) / 2, barImage.getWidth() / 2, barImage.getHeight());
        }
    }

    public static final void drawNumber(TextPainter g, int category, int cell, int value, int imageIndex) {
        drawValueText(g, category, cell, value, imageIndex);
    }

    /**
     * Kinds 0 and 1 build current/max from stats[10]/stats[0] and stats[11]/stats[1], with current
     * clamped at 0. Kind 2 builds experience/stats[9]. Any other kind draws an empty string. man
     * selects image 2 with anchor 6; otherwise image 0 with anchor 3 is used.
     */
    public static final void drawCount(TextPainter g, int category, int cell, int kind, boolean man) {
        StringBuffer str = new StringBuffer();
        switch (kind) {
            case 0:
                str.append(Math.max(0, GameCanvas.game.focus.stats[10]));
                str.append('/');
                str.append(GameCanvas.game.focus.stats[0]);
                break;
            case 1:
                str.append(Math.max(0, GameCanvas.game.focus.stats[11]));
                str.append('/');
                str.append(GameCanvas.game.focus.stats[1]);
                break;
            case 2:
                str.append(GameCanvas.game.focus.experience);
                str.append('/');
                str.append(GameCanvas.game.focus.stats[9]);
                break;
        }
        if (man) {
            drawImageText(g, category, cell, str.toString(), 2, 6);
        } else {
            drawText(g, category, cell, str.toString(), 0);
        }
    }

    public static final void drawText(TextPainter g, int category, int cell, String text, int imageIndex) {
        drawImageText(g, category, cell, text, imageIndex, 3);
    }

    /**
     * imageIndex indexes numImages, so loadImages must have run and the index must lie in 0 to 4.
     */
    private static void drawImageText(TextPainter g, int category, int cell, String text, int imageIndex, int anchor) {
        Image img = numImages[imageIndex];
        UiLayout.getInstance().drawImageNumber(g, img, text, category, cell, anchor);
    }

    public static final void drawLevel(TextPainter g, int category, int cell, boolean man) {
        String level = String.valueOf(GameCanvas.game.focus.level);
        if (man) {
            drawImageText(g, category, cell, level, 4, 0x11);
        } else {
            drawImageText(g, category, cell, level, 1, 3);
        }
    }

    public static final void drawGaugeTop(TextPainter g, Rect2 rect) {
        UiLayout.getInstance();
        // The current value is clamped at 0 here, while drawGaugeBottom passes stats[11] as it is.
        UiLayout.drawBarsWithRect(g, hpColors, rect, Math.max(0, GameCanvas.game.focus.stats[10]), GameCanvas.game.focus.stats[0]);
    }

    // Never returns.
    public static final void loopForever(short sid, short name) {
        while (true) {
            // Each pass feeds the previous frame event, narrowed to a byte, back in as the next
            // argument.
            name = (byte) GameCanvas.game.focus.getLevelData().getFrameEvent(sid, name);
        }
    }

    /**
     * Splits text into pages that each fill the height of cell's rect in category 9; each page is
     * the raw substring, not split into lines. A line ends at a newline or where the width
     * measured from the last break reaches the rect width. After lines such breaks, the text up to
     * that break becomes one page. Example: two lines fit and breaks fall at 10, 20 and 30; page
     * one is characters 0 to 19, and the tail from 20 forms page two. A non-empty string always
     * gains a final tail page; an empty string gives an empty array.
     */
    public static final String[] wrapText(String str, int cell) {
        Rect2 rect = UiLayout.getInstance().getRect(9, cell);
        int lines = rect.getHeight() / TextPainter.fontHeight();
        int count = 0;
        String[] data = new String[str.length()];
        int cnt = 0;
        int line = 0;
        int len = 0;
        int prev = 0;
        for (int k = 0; k < str.length(); k++) {
            if (str.charAt(k) == '\n' || TextPainter.measureWidth(str, prev, k + 1) >= rect.getWidth()) {
                line++;
                if (line >= lines) {
                    data[count] = str.substring(cnt, k);
                    cnt = k;
                    count++;
                    line = 0;
                }
                len = k;
                prev = k;
            }
        }
        if (len < str.length()) {
            data[count] = str.substring(cnt);
            count++;
        }
        String[] out = new String[count];
        System.arraycopy(data, 0, out, 0, count);
        return out;
    }

    /**
     * With currRect null, drawSelection draws nothing, and the next setSelection starts the frame
     * on its target with no glide.
     */
    public static final void reset() {
        currRect = null;
        selectedCell = -1;
        selectedCategory = -1;
    }

    public static final void drawTimerValue(TextPainter g, int i) {
        drawNumber(g, i, 0x16, GameCanvas.game.focus.attributePoints, 0);
    }

    public static final void drawValueText(TextPainter g, int category, int cell, int value, int imageIndex) {
        drawImageText(g, category, cell, String.valueOf(value), imageIndex, 3);
    }

    public static final void drawGaugeBottom(TextPainter g, Rect2 rect) {
        UiLayout.getInstance();
        UiLayout.drawBarsWithRect(g, spColors, rect, GameCanvas.game.focus.stats[11], GameCanvas.game.focus.stats[1]);
    }

    /**
     * Moves the shown value a sixth of the gap per call, e.g. 0 toward 60 goes 10, 18, 25 and so
     * on, snapping to the real value once the step rounds to 0. If experience drops below the
     * shown value, the bar restarts from 0.
     */
    public static final void drawExpBar(TextPainter g, int category) {
        if (GameCanvas.game.focus.experience < animatedExp) {
            animatedExp = 0;
        }
        int k = (GameCanvas.game.focus.experience - animatedExp) / 6;
        animatedExp += k;
        if (k == 0) {
            animatedExp = GameCanvas.game.focus.experience;
        }
        UiLayout.getInstance();
        UiLayout.drawVerticalBars(g, expColors, category, animatedExp, GameCanvas.game.focus.stats[9]);
    }

    /**
     * Covers the five slots of the skill bar's current page; a skill id of -1 means an empty slot.
     * Each skill's icon is drawn in cell slot+25, clipped to the cell rect. During cooldown the
     * clip keeps only the top part of the icon. Example: 3 s left of a 12 s cooldown on a 40-high
     * cell keeps 40 - 3000*40/12000 = 30 rows. Cooldowns are tracked per index page*5+slot, and
     * the skill table stores them in seconds.
     */
    public static final void drawSkillCooldowns(TextPainter g, int category) {
        long now = System.currentTimeMillis();
        short groupIdx = GameCanvas.game.focus.skillBar.getPage();
        int slot = 0;
        while (slot < 5) {
            short skillId = GameCanvas.game.focus.skillBar.getSkill(GameCanvas.game.focus.skillBar.getPage(), slot);
            int id = slot + 25;
            if (skillId != -1) {
                int index = groupIdx * 5 + slot;
                Rect2 rect = UiLayout.getInstance().getRect(category, id);
                if (GameCanvas.game.focus.skillBar.isCoolingDown(index)) {
                    long remain = GameCanvas.game.focus.skillBar.getCooldownEnd(index) - now;
                    long total = GameData.skills[skillId][GameData.skillCooldownIndex] * 1000L;
                    rect.setHeight(rect.getHeight() - (int) (remain * rect.getHeight() / total));
                }
                g.setClip(rect);
                short iconId = GameData.skills[skillId][GameData.iconIndex];
                UiLayout.getInstance().drawIcon(g, iconId, category, id);
            }
            slot++;
        }
        // Restores the full-screen clip after the per-slot clips.
        g.setClip(TextPainter.fullScreen);
    }
}
