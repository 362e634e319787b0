package engine.sprite;

import engine.GameCanvas;
import engine.sprite.motion.Direction;

/**
 * The behaviour of a sprite in its state 0.
 */
public final class SpriteState {
    private final SpriteEntity owner;

    public SpriteState(SpriteEntity owner) {
        this.owner = owner;
    }

    /**
     * State 0 is an opening pose: once its animation has played through, the sprite goes to its
     * idle state 3.
     */
    public final void tick() {
        if (this.owner.isIdle() && this.owner.frameCounter != 1) {
            this.owner.setStartFrame((short) 3);
        }
    }

    /**
     * Turns the sprite toward the hero through slot 16, so it needs more than 16 attributes.
     */
    public final void trigger() {
        if (GameCanvas.game.focus != null) {
            this.owner.setFacingX(Direction.directionBetween(this.owner.getX(), GameCanvas.game.focus.getX()));
        }
    }
}
