/*
 * Shows a tip image at the middle of the 512 by 320 screen, over the first story background, and
 * replaces itself with a new BattleScreen on any tap. update loads both images that render draws
 * and postUpdate drops them again, so update has to run before render.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.util.GameUtils;
import javax.microedition.lcdui.Image;

public final class ClearTipScene extends BaseScreen {
    private Image clearTipImage;
    private Image storyBgImage;

    @Override
    protected final void update() {
        clearTipImage = GameUtils.loadImage("clear_up_tip");
        storyBgImage = GameUtils.loadImage("story_bg_1");
    }

    @Override
    protected final void render(TextPainter g) {
        g.fillBackground(0);
        g.getGraphics().setColor(0xffffff);
        g.drawImageAt(storyBgImage, 0, 0, 20);
        g.drawImageAt(clearTipImage, 256, 160, 3);
    }

    @Override
    public final void onTap(int x, int y) {
        // The base class handles the tap first; the screen is then replaced wherever the tap
        // landed.
        super.onTap(x, y);
        ScreenManager.getInstance().setScreen(new BattleScreen());
    }

    @Override
    protected final void postUpdate() {
        this.clearTipImage = null;
        this.storyBgImage = null;
    }

    @Override
    protected final void updateTimers() {
    }
}
