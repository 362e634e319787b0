package engine.screen;

/**
 * Holds the current screen and the one before it.
 */
public final class ScreenManager {
    private static ScreenManager instance;

    private BaseScreen previous;
    private BaseScreen current;

    private ScreenManager() {
        previous = null;
        current = null;
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * The outgoing screen is prepared before the new one takes over, and the new one steps once
     * right away. A null screen throws NullPointerException.
     */
    public final void setScreen(BaseScreen screen) {
        previous = null;
        previous = current;
        if (previous != null) {
            previous.prepare();
        }
        current = screen;
        current.step();
    }

    /**
     * Goes back to the previous screen, which then becomes previous itself, so two calls swap
     * back. It needs an earlier setScreen.
     */
    public final void reload() {
        setScreen(previous);
    }

    public final BaseScreen getCurrent() {
        return current;
    }

}
