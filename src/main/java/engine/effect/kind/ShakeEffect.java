/*
 * Shakes the camera vertically by alternating +amplitude and -amplitude each tick. update applies
 * the offset and lateUpdate removes it, and amplitude drops by one on every even tick until the
 * shake ends.
 */
package engine.effect.kind;

import app.core.Point;
import app.core.TextPainter;
import engine.view.Camera;
import engine.effect.EffectBase;

public final class ShakeEffect extends EffectBase {
    public int remaining;
    public int amplitude;

    @Override
    public final void update() {
        if (remaining > 0) {
            remaining--;
            Point cameraPos = Camera.getInstance().position;
            cameraPos.y += remaining % 2 == 0 ? amplitude : -amplitude;
        }
    }

    @Override
    public final void renderOverlay(TextPainter painter) {

    }

    // Takes back the camera offset applied in update and lets the amplitude decay.
    @Override
    public final void lateUpdate() {
        if (remaining > 0) {
            Point cameraPos = Camera.getInstance().position;
            // Uses the same remaining and amplitude as update, so this cancels the offset exactly;
            // amplitude changes only afterwards.
            cameraPos.y -= remaining % 2 == 0 ? amplitude : -amplitude;
            if (remaining % 2 == 0) {
                amplitude--;
            } else if (amplitude <= 0) {
                remaining = 0;
            }
        }
    }

    public ShakeEffect() {
        // Starts active. Amplitude falls 4, 3, 2, 1, 0 on even ticks, and remaining is set to 0 on
        // the next odd tick, about ten ticks in all.
        remaining = Integer.MAX_VALUE;
        amplitude = 5;
    }

    @Override
    public final void reset() {
        remaining = 0;
        amplitude = 0;
    }

}
