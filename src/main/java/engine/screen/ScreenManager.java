package engine.screen;

import java.util.Vector;

/**
 * Holds the current screen and, below it, the screens each one was opened from.
 */
public final class ScreenManager {
    private static ScreenManager instance;

    private Vector previous;
    private BaseScreen current;

    private ScreenManager() {
        previous = new Vector();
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
     * right away. A screen already below the current one is gone back to, dropping the screens
     * opened above it; any other screen is opened on top. A null screen throws NullPointerException.
     */
    public final void setScreen(BaseScreen screen) {
        int index = previous.indexOf(screen);
        if (index != -1) {
            previous.setSize(index);
        } else if (current != null) {
            previous.addElement(current);
        }
        if (current != null) {
            current.prepare();
        }
        current = screen;
        current.step();
    }

    /**
     * Goes back to the screen the current one was opened from, so nested screens unwind one level
     * per call. It needs an earlier setScreen.
     */
    public final void reload() {
        setScreen((BaseScreen) previous.lastElement());
    }

    public final BaseScreen getCurrent() {
        return current;
    }

}
