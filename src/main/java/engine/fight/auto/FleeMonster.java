/*
 * Chooses the monster's next move relative to the focused hero whenever updateState runs. It
 * finishes any current flight, drops alertness when the hero is not detected, and otherwise picks
 * a heading and start frame depending on whether the hero lies outside the reach box.
 */
package engine.fight.auto;

import app.core.Rect2;
import engine.GameCanvas;
import engine.sprite.SpriteEntity;
import engine.sprite.motion.Direction;
import engine.util.GameUtils;

public final class FleeMonster extends AutoMonster {
    @Override
    protected final boolean isOutOfReach(final SpriteEntity spriteEntity) {
        // The reach box is built at the target's position and sized by attributes 21 and 22; out
        // of reach means the monster's own position lies outside it.
        return !new Rect2(spriteEntity.getPosition(), this.attributes[21], this.attributes[22]).contains(this.getPosition());
    }

    @Override
    protected final void updateState() {
        if (this.fleeing) {
            if (!this.stillFleeing()) {
                this.fleeTimer = 0;
                this.fleeing = false;
            }
            return;
        }
        if (!this.detects(GameCanvas.game.focus)) {
            this.alerted = false;
            return;
        }
        if (!this.alerted) {
            this.setStartFrame((short)25);
            return;
        }
        if (this.isOutOfReach(GameCanvas.game.focus)) {
            // Attribute 28 is the percent chance to turn toward the hero. directionBetween gets
            // the monster's x first here and the hero's x first in the other calls, which gives
            // the opposite heading.
            if (GameUtils.rollPercent(this.attributes[28])) {
                this.setHeading(Direction.directionBetween(this.getX(), GameCanvas.game.focus.getX()));
                this.setPathId(this.getFacing());
                this.setStartFrame((short)(GameUtils.nextRandom(3) + 6));
            }
            else {
                this.reversed = true;
                this.setHeading(Direction.directionBetween(GameCanvas.game.focus.getX(), this.getX()));
                this.setPathId(this.getFacing());
                this.setStartFrame((short)4);
            }
        }
        else {
            // Attribute 26 is the percent chance of frame 5 rather than frame 4 while the hero is
            // in reach.
            if (GameUtils.rollPercent(this.attributes[26])) {
                this.setStartFrame((short)5);
            }
            else {
                this.setStartFrame((short)4);
            }
            this.setHeading(Direction.directionBetween(GameCanvas.game.focus.getX(), this.getX()));
            this.setPathId(this.getFacing());
        }
    }
}
