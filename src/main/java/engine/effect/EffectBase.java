package engine.effect;

import app.core.TextPainter;
import engine.sprite.SpriteEntity;

/**
 * One screen effect, stepped by EffectManager each frame: update before the scene is drawn,
 * render under the sprites, renderOverlay over them and lateUpdate at the end. An effect that does
 * not override the queries is idle and lets every sprite act and be drawn.
 */
public abstract class EffectBase {
    public abstract void update();

    public abstract void renderOverlay(TextPainter painter);

    public abstract void lateUpdate();

    public abstract void reset();

    public void render(TextPainter painter) {
    }

    /**
     * The map is drawn only while every effect is idle.
     */
    public boolean isIdle() {
        return true;
    }

    /**
     * A sprite that is refused is neither updated nor animated this frame.
     */
    public boolean canAccept(SpriteEntity sprite) {
        return true;
    }

    /**
     * A sprite that is refused is not drawn this frame.
     */
    public boolean allowsInput(SpriteEntity sprite) {
        return true;
    }
}
