package engine.data.sprite.motion;

/**
 * A read-only set of flag bits, such as a resource entry's flag byte (1 freezes the animation).
 */
public final class MotionData {
    private final byte bits;

    public MotionData(byte bits) {
        this.bits = bits;
    }

    public final boolean has(int mask) {
        return (this.bits & mask) != 0;
    }
}
