package engine.ui;

import app.core.TextPainter;
import engine.scene.menu.Overlay;

/**
 * Draws the overlays that were queued when the pass began.
 */
public final class RenderPass {

    private static Overlay[] pass = new Overlay[0];

    public static void begin() {
        pass = new Overlay[RenderQueue.entries.size()];
        RenderQueue.entries.copyInto(pass);
    }

    public static void draw(TextPainter g) {
        for (int i = 0; i < pass.length; i++) {
            pass[i].render(g);
        }
    }
}
