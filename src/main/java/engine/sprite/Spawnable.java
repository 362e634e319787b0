package engine.sprite;

/**
 * Stepped once per frame while it is alive.
 */
public interface Spawnable {
    void update();
}
