package engine.data.decor;

import engine.sprite.Positioned;

/**
 * A drawn object that is not a sprite of the level's entry table; Level updates and sorts it with
 * the sprites.
 */
public interface Decor extends Positioned {
    void update();
}
