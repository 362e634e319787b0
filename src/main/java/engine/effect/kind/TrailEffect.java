package engine.effect.kind;

import app.core.TextPainter;
import engine.effect.EffectBase;

/**
 * Washes the screen in an ARGB colour that setGlow builds up and clearGlow takes apart bit by bit;
 * nothing is drawn while no bit is set.
 */
public final class TrailEffect extends EffectBase {
    private int glow;

    public final void setGlow(int value) {
        glow |= value;
    }

    public final void clearGlow(int value) {
        glow &= ~value;
    }

    @Override
    public final void update() {

    }

    @Override
    public final void renderOverlay(TextPainter painter) {
        if (glow != 0) {
            painter.fillTranslucentRect(glow, TextPainter.fullScreen);
        }
    }

    @Override
    public final void lateUpdate() {

    }

    @Override
    public final void reset() {
        glow = 0;
    }

}
