/*
 * Shows a SkillScreen over the buffered map image and forwards taps, panel selection and each
 * tick's refresh to it. Each frame in which UiLayout reports category 0 element 3 as hidden also
 * clears the particle manager's pending entries. postUpdate resets the HUD selection and scrolls
 * the game map back to the camera position.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.TileMap;
import engine.data.UiLayout;
import engine.particle.ParticleManager;
import engine.view.Camera;
import engine.screen.BaseScreen;
import engine.ui.widget.HudRenderer;
import engine.scene.menu.SkillScreen;

public final class BattleScene extends BaseScreen {
    private SkillScreen battleView;

    public BattleScene() {
        battleView = new SkillScreen();
    }

    @Override
    protected final void update() {
    }

    @Override
    protected final void render(TextPainter g) {
        // The clip is widened to the full screen first, so that neither the map image nor the
        // SkillScreen drawn over it is cut off.
        g.setClip(TextPainter.fullScreen);
        g.drawImageAt(TileMap.getBufferImage(), 0, 0, 0);
        battleView.render(g);
        if (!UiLayout.getInstance().isVisible(0, 3))
            ParticleManager.getInstance().clearPending();
    }

    @Override
    public final void onTap(int x, int y) {
        battleView.onPointer(x, y);
    }

    @Override
    protected final void postUpdate() {
        HudRenderer.reset();
        GameCanvas.game.map.scrollTo(Camera.getInstance().position, true);
    }

    public final void selectPanel(int panel) {
        battleView.selectPanel(panel);
    }

    @Override
    protected final void updateTimers() {
        battleView.refresh();
    }
}
