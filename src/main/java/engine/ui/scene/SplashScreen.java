/*
 * Draws the logo at (256, 160) on a background filled with 16777215 and switches to BattleScreen
 * after 120 rendered frames. update loads the image and postUpdate drops it.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.util.GameUtils;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
    private Image logoImage;
    private int frameCount;
    int posX = 0;
    int fadeStep = 10;
    int backColor = -16777216;
    private int scrollX = 0;
    private int scrollY = 0;

    @Override
    protected final void update() {
        this.logoImage = GameUtils.loadImage("logo");
    }

    @Override
    protected final void render(TextPainter g) {
        g.fillBackground(16777215);
        // The count rises once per render call, not once per timer tick, so the delay depends on
        // how often render runs.
        this.frameCount++;
        g.drawImageAt(this.logoImage, 256, 160, 3);
        if (this.frameCount >= 120) {
            ScreenManager.getInstance().setScreen(new BattleScreen());
        }
    }

    @Override
    public final void onTap(int x, int y) {
    }

    @Override
    protected final void postUpdate() {
        this.logoImage = null;
    }

    @Override
    protected final void updateTimers() {
    }
}
