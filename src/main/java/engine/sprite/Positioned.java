package engine.sprite;

import app.core.Point;
import app.core.TextPainter;

/**
 * Anything the level sorts into its draw list: sprites, projectiles and decors.
 */
public interface Positioned {
    Point getPosition();

    short getY();

    /**
     * The draw layer; Level sorts by it first, then by y and x.
     */
    short getType();

    void render(TextPainter painter, Point origin, boolean enabled);
}
