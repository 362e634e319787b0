/*
 * Runs a map scene with a help overlay on top. update loads scene 0 at phase 0, each timer tick
 * updates the camera, and postUpdate releases the scene. The camera is checked for null before it
 * is drawn or updated.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.scene.menu.HelpScreen;
import engine.screen.BaseScreen;

public final class BattleScreen extends BaseScreen {
    private short phase;
    private static HelpScreen helpScreen;

    @Override
    protected final void update() {
        this.phase = 0;
        MapScene.load((short) 0, this.phase);
        helpScreen = new HelpScreen();
    }

    @Override
    protected final void render(TextPainter g) {
        if (MapScene.camera != null) {
            MapScene.drawMap(g);
        }

        helpScreen.render(g);
    }

    @Override
    public final void onTap(int x, int y) {
        helpScreen.onPointer(x, y);
    }

    @Override
    protected final void postUpdate() {
        MapScene.release();
    }

    @Override
    protected final void updateTimers() {
        if (MapScene.camera != null) {
            MapScene.camera.update();
            // The phase changes to 1 only once, on the first tick the camera state has flag 4. The
            // phase == 0 check stops it from being set again.
            if (this.phase == 0 && MapScene.camera.state.has(4)) {
                this.phase = 1;
                MapScene.camera.setPhase(this.phase);
            }

        }
    }
}
