/*
 * Plays the opening story on a clock that render advances by 5 each frame: a fade in over the
 * first background, four stages that show more of the story text, and a fade out. After that it
 * goes to a PanelScreen when a level save exists, and otherwise back to the title. A skip image in
 * the bottom-right corner takes the same exit when tapped. update loads the images, render and
 * onTap use them, and postUpdate drops them.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import engine.support.SaveManager;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.util.GameUtils;
import javax.microedition.lcdui.Image;

public final class IntroScene extends BaseScreen {
    Image bgImages[];
    private Image introText;
    int changeStep;
    int speed;
    int fadeColor;
    private Image skipImage;
    private int offsetX;
    private int colorStep;
    private int canvasWidth;
    private int elapsedTime;

    public IntroScene() {
        bgImages = null;
        changeStep = 0;
        speed = 1;
        fadeColor = 0xff000000;
        offsetX = 0;
        colorStep = 0;
    }

    @Override
    protected final void update() {
        bgImages = new Image[2];
        if (bgImages[0] == null)
            bgImages[0] = GameUtils.loadImage("story_bg_1");
        if (bgImages[1] == null)
            bgImages[1] = GameUtils.loadImage("story_bg_2");
        if (introText == null)
            introText = GameUtils.loadImage("story_text");
        if (skipImage == null)
            skipImage = GameUtils.loadImage("skip");
        canvasWidth = 512;
        // With canvasWidth 512 and speed 1, changeStep is 512 / 1 >> 2 = 128 and colorStep is (256
        // / 128) << 6 = 128; both values are only printed.
        changeStep = canvasWidth / speed >> 2;
        colorStep = (256 / changeStep) << 6;
        System.out.println((new StringBuilder("preChange:")).append(changeStep).toString());
        System.out.println((new StringBuilder("preColor:")).append(colorStep).toString());
    }

    @Override
    protected final void render(TextPainter g) {
        g.fillBackground(0);
        // Every stage below lasts 127 units, which is 25 or 26 frames at 5 units per frame.
        elapsedTime += 5;
        // Fade in, reveal the story text line by line, then fade out.
        if (elapsedTime < 127) {
            g.drawImageAt(bgImages[0], 0, 0, 20);
            Rect2 screen = new Rect2(0, 0, 512, 320);
            // Shifts bind more loosely than minus, so the alpha is (127 - elapsedTime) << 1 in the
            // top byte. At 5 that is 244, almost opaque black, and at 125 it is 4, almost clear.
            g.fillTranslucentRect(127 - elapsedTime << 1 << 24, screen);
        } else
            if (elapsedTime < 254) {
                g.drawImageAt(bgImages[0], 0, 0, 20);
                // From one text stage to the next, the x position and the fourth argument drop by
                // 32 and the fifth argument grows by 32.
                g.drawImageClipped(146, 50, introText, 96, 31, 199);
            } else
                if (elapsedTime < 381) {
                    g.drawImageAt(bgImages[0], 0, 0, 20);
                    g.drawImageClipped(114, 50, introText, 64, 63, 199);
                } else
                    if (elapsedTime < 508) {
                        g.drawImageAt(bgImages[0], 0, 0, 20);
                        g.drawImageClipped(82, 50, introText, 32, 95, 199);
                    } else
                        if (elapsedTime < 635) {
                            g.drawImageAt(bgImages[0], 0, 0, 20);
                            g.drawImageClipped(50, 50, introText, 0, 127, 199);
                        } else
                            if (elapsedTime < 762) {
                                g.drawImageAt(bgImages[0], 0, 0, 20);
                                Rect2 screen = new Rect2(0, 0, 512, 320);
                                // The fade out mirrors the fade in: at 640 the alpha is 10, and at
                                // 760 it is 250.
                                g.fillTranslucentRect(elapsedTime - 635 << 1 << 24, screen);
                            }
        if (skipImage != null)
            g.drawImageAt(skipImage, 512 - skipImage.getWidth(), 320 - skipImage.getHeight(), 20);
        // From 762 to 792 no branch draws, so only the black fill and the skip image show. If the
        // save check throws, the exception is printed and the intro goes to the title.
        if (elapsedTime >= 792) {
            boolean hasSave = false;
            try {
                hasSave = SaveManager.hasLevelSave();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasSave)
                ScreenManager.getInstance().setScreen(new PanelScreen());
            else
                LoadingScene.returnToTitle();
        }
    }

    @Override
    public final void onTap(int x, int y) {
        // The hit area matches where render draws the skip image, at its own size in the
        // bottom-right corner of the 512 by 320 screen.
        int width = skipImage.getWidth();
        int height = skipImage.getHeight();
        Rect2 skipRect = new Rect2(512 - width, 320 - height, width, height);
        if (Rect2.contains(skipRect, x, y)) {
            boolean hasSave = false;
            try {
                hasSave = SaveManager.hasLevelSave();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasSave)
                ScreenManager.getInstance().setScreen(new PanelScreen());
            else
                LoadingScene.returnToTitle();
        }
    }

    @Override
    protected final void postUpdate() {
        int length = bgImages.length;
        for (int i = 0; i < length; i++)
            bgImages[i] = null;
        bgImages = null;
        introText = null;
        skipImage = null;
    }

    @Override
    protected final void updateTimers() {
    }
}
