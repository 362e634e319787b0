/*
 * Hosts a StageSelectScreen that update creates. render clears to colour 0 and sets 16777215
 * before delegating. Taps go to the base handler first and then to the content, and each timer
 * tick refreshes the content.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.scene.menu.StageSelectScreen;
import engine.screen.BaseScreen;

public final class PanelScreen extends BaseScreen {
    StageSelectScreen content;

    @Override
    protected final void update() {
        content = new StageSelectScreen();
    }

    @Override
    protected final void render(TextPainter g) {
        g.fillBackground(0);
        g.getGraphics().setColor(16777215);
        content.render(g);
    }

    @Override
    public final void onTap(int x, int y) {
        super.onTap(x, y);
        content.onPointer(x, y);
    }

    @Override
    protected final void postUpdate() {
    }

    @Override
    protected final void updateTimers() {
        content.refresh();
    }
}
