package engine.sprite.motion;

/**
 * A sprite's or particle's flag bits.
 */
public final class FlagSet {
    private int bits;

    public FlagSet(int initialBits) {
        this.bits = initialBits;
    }

    /**
     * True only when every bit of mask is set; has(24) needs both 8 and 16.
     */
    public final boolean has(int mask) {
        return (this.bits & mask) == mask;
    }

    public final void set(int mask) {
        this.bits |= mask;
    }

    public final void clear(int mask) {
        this.bits &= ~mask;
    }
}
