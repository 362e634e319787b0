package engine.data.sprite;

import app.core.Point;
import app.core.TextPainter;

import engine.data.anim.HeroSpec;
import engine.data.sprite.motion.MotionData;

/**
 * Plays one action of an animation pack at a fixed point. State bit 4 is set once the action has
 * played through.
 */
public final class MapView {
    public MotionData state;
    private final HeroSpec spec;
    private final Point position;
    private short action;
    private final short[] frame = new short[2];

    public MapView(HeroSpec spec, int x, int y, short action) {
        this.spec = spec;
        this.position = new Point(x, y);
        this.setPhase(action);
    }

    public final void render(TextPainter painter) {
        this.spec.draw(painter, this.action, this.frame[0], this.position, false);
    }

    public final void update() {
        this.spec.advanceFrame(this.action, this.frame);
        // The frame state wraps to zero after the last tick of the last frame.
        if(this.frame[0] == 0 && this.frame[1] == 0) {
            this.state = new MotionData((byte)4);
        }
    }

    public final void setPhase(short action) {
        this.action = action;
        this.frame[0] = 0;
        this.frame[1] = 0;
        this.state = new MotionData((byte)0);
    }
}
