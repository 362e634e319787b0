/*
 * Scrolls the camera from where it is to a target point, then restores the saved camera state and
 * reloads the screen. update reads the camera position plus (256, 160) into posX/posY, saves
 * camera state and, in mode 0, plans the step count. Each updateTimers tick moves one step and
 * then repositions the camera, map and visible objects. The static mode picks the motion: 0 takes
 * equal x steps, 1 eases by dividing the remaining distance by speed.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.GameCanvas;
import engine.fight.auto.AttackMonster;
import engine.view.Camera;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;

public final class ScrollTransitionScene extends BaseScreen {

    public int targetX;
    public int targetY;
    public int posX;
    public int posY;
    public int speed;
    public int steps;
    public static byte mode;

    public ScrollTransitionScene(int cx, int cy, int spd) {
        targetX = cx;
        targetY = cy;
        speed = spd;
        steps = 0;
    }

    @Override
    protected final void update() {
        posX = Camera.getInstance().position.x + 256;
        posY = Camera.getInstance().position.y + 160;
        Camera.getInstance().saveState();
        if (mode == 0) {
            // Step count is x distance over speed, e.g. x 100 to 400 at speed 30 gives 10. When it
            // comes out negative, both signs flip so speed points toward the target and steps
            // stays positive.
            steps = (targetX - posX) / speed;
            if (steps < 0) {
                speed = -speed;
                steps = -steps;
            }
        }
        AttackMonster.enabled = false;
    }

    @Override
    protected final void render(TextPainter g) {
        GameCanvas.game.render(g);
    }

    @Override
    protected final void postUpdate() {
        AttackMonster.enabled = true;
    }

    @Override
    protected final void updateTimers() {
        boolean finished = true;
        switch (mode) {
            case 0:
                if (steps > 0) {
                    posX += speed;
                    // y closes the remaining gap divided by the steps left, so it arrives with the
                    // last step; that step also snaps both axes onto the target to absorb integer
                    // rounding.
                    posY += (targetY - posY) / steps;
                    steps--;
                    if (steps == 0) {
                        posX = targetX;
                        posY = targetY;
                    }
                }
                break;
            case 1:
                // Each tick covers a speed-th of what is left, e.g. 90 left at speed 3 moves 30;
                // once the quotient rounds to 0, the axis snaps to the target.
                int dx = (targetX - posX) / speed;
                posX += dx;
                if (dx == 0) {
                    posX = targetX;
                }
                int dy = (targetY - posY) / speed;
                posY += dy;
                if (dy == 0) {
                    posY = targetY;
                }
                break;
        }
        // Removes the (256, 160) offset to get the camera's own position before refreshing active
        // objects, the map and the visible list.
        Camera.getInstance().scrollTo(posX - 256, posY - 160);
        GameCanvas.game.refreshActive();
        GameCanvas.game.map.scrollTo(Camera.getInstance().position, false);
        GameCanvas.game.collectVisible();
        switch (mode) {
            case 0:
                if (steps <= 0) break;
                finished = false;
                break;
            case 1:
                if (posX != targetX || posY != targetY) {
                    finished = false;
                }
                break;
            // Any mode other than 0 or 1 never finishes.
            default:
                finished = false;
                break;
        }
        if (finished) {
            Camera.getInstance().restoreState();
            ScreenManager.getInstance().reload();
        }
    }
}
