package engine.game.animation;

import engine.sprite.SpriteEntity;

/**
 * Ties an animation driver to its sprite; SpriteEntity.init creates one per sprite.
 */
public final class Animator {
    public final SpriteEntity owner;

    public Animator(SpriteEntity owner) {
        this.owner = owner;
    }
}
