package engine.data.skill;

import app.core.Point;
import app.core.TextPainter;
import engine.data.anim.HeroSpec;

/**
 * Plays one action of an animation pack at a fixed point over and over; SkillPanel previews the
 * selected skill with it. tick counts within the frame, so it is 0 once per frame, on the tick
 * the frame starts.
 */
public final class SkillCursor {

    public HeroSpec animation;
    public int action;
    public int frame;
    public int tick;
    private Point position;
    private short[] state;

    public SkillCursor(HeroSpec animation, int x, int y, int action) {
        this.animation = animation;
        this.position = new Point(x, y);
        setAction(action);
    }

    /**
     * Starts the action from its first frame.
     */
    public final void setAction(int action) {
        this.action = action;
        state = new short[2];
        frame = 0;
        tick = 0;
    }

    public final void update() {
        animation.advanceFrame(action, state);
        frame = state[0];
        tick = state[1];
    }

    public final void render(TextPainter g) {
        animation.draw(g, action, frame, position, false);
    }
}
