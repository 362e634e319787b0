package engine.view;

/**
 * The directions the camera may follow its target in: bit 1 lower X, 2 higher X, 4 lower Y,
 * 8 higher Y.
 */
public final class InputState {
    private int mask = 15;

    public final void setMask(int mask) {
        this.mask = mask;
    }

    public final int getMask() {
        return mask;
    }

    public final boolean isHeld(int bit) {
        return (mask & bit) != 0;
    }
}
