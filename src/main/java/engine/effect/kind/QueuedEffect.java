package engine.effect.kind;

import app.core.Point;

/**
 * One animation played by EffectQueue: animation tag of GameResources slot type, drawn at position
 * and stepped through args (frame, frame time) until it comes back to frame 0.
 */
public class QueuedEffect {
    byte type;
    byte tag;
    short[] args = new short[2];
    Point position;
    // Added to position.y on every pass.
    int velocity;
    boolean held = false;
    boolean cameraRelative = true;

    /**
     * Slot 3 holds the shared effect animations.
     */
    public QueuedEffect(byte tag, Point position) {
        this(tag, position, 3);
    }

    public QueuedEffect(byte tag, Point position, int type) {
        this.tag = tag;
        this.position = position;
        this.type = (byte) type;
    }
}
