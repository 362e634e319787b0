package engine.effect.kind;

import app.core.TextPainter;
import engine.effect.EffectBase;

/**
 * Darkens the whole screen for duration frames; strength is the alpha of the black laid over it,
 * 0 to 255.
 */
public final class TintEffect extends EffectBase {
    public int strength;
    public int duration;

    @Override
    public final void update() {
        if (duration > 0) {
            duration--;
        }
    }

    @Override
    public final void renderOverlay(TextPainter painter) {
        if (duration > 0) {
            painter.fillTranslucentRect(strength << 24, TextPainter.fullScreen);
        }
    }

    @Override
    public final void lateUpdate() {

    }

    @Override
    public final void reset() {
        strength = 0;
        duration = 0;
    }

}
