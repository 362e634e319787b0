package engine.data.skill;

import app.core.Point;
import app.core.TextPainter;
import engine.data.anim.HeroSpec;

/**
 * Plays one action of an animation pack at a fixed point over and over; SkillPanel previews the
 * selected skill with it. cursorX is the action, cursorY the frame and mode the tick within the
 * frame, so mode is 0 once per frame, on the tick the frame starts.
 */
public final class SkillCursor {

    public HeroSpec grid;
    public int cursorX;
    public int cursorY;
    public int mode;
    private Point position;
    private short[] state;

    public SkillCursor(HeroSpec grid, int x, int y, int action) {
        this.grid = grid;
        this.position = new Point(x, y);
        setIcon(action);
    }

    /**
     * Starts the action from its first frame.
     */
    public final void setIcon(int action) {
        cursorX = action;
        state = new short[2];
        cursorY = 0;
        mode = 0;
    }

    public final void update() {
        grid.advanceFrame(cursorX, state);
        cursorY = state[0];
        mode = state[1];
    }

    public final void render(TextPainter g) {
        grid.draw(g, cursorX, cursorY, position, false);
    }
}
