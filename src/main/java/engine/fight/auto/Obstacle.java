package engine.fight.auto;

/**
 * Marks a sprite the hero cannot walk through.
 */
public interface Obstacle {
}
