package engine.data.runtime;

import engine.screen.ScreenManager;

/**
 * Steps the running script once a frame while PlayScene is current.
 */
public final class TimerManager {

    private static TimerManager instance;

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    /**
     * With no script step left to wait for, play goes back to the screen PlayScene was opened from.
     */
    public final void update() {
        ScreenManager.getInstance().reload();
    }
}
