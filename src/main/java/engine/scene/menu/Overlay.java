package engine.scene.menu;

import app.core.TextPainter;

/**
 * A panel drawn over a screen and stepped with it.
 */
public interface Overlay {

    void render(TextPainter g);

    void update();
}
