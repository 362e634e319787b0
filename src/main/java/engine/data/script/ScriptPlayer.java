package engine.data.script;

import engine.GameCanvas;
import engine.data.config.ConfigStore;
import engine.data.runtime.TimerManager;
import engine.screen.ScreenManager;
import engine.ui.scene.PlayScene;

/**
 * Holds the running level's scripts; LoadingScene hands it each level's script section.
 */
public final class ScriptPlayer {

    private static ScriptPlayer instance;

    /**
     * The running level's script section. Loading the next level replaces it.
     */
    ConfigStore scripts;

    // Per script: true once it has started, so each script runs once per level load.
    private boolean[] started;

    public static ScriptPlayer getInstance() {
        if (instance == null) {
            instance = new ScriptPlayer();
        }
        return instance;
    }

    public final void load(ConfigStore scripts) {
        this.scripts = scripts;
        this.started = new boolean[scripts.triggers.length];
    }

    /**
     * Called by Level.tickActive every frame. Starts the first script not run yet whose trigger
     * holds (0 at level start, 1 once the hero's x reaches the trigger value): PlayScene takes
     * over and TimerManager steps the script. Nothing happens before a level is loaded.
     */
    public final void update() {
        if (this.started == null) {
            return;
        }
        for (int script = 0; script < this.started.length; ++script) {
            if (!this.started[script] && (this.scripts.triggers[script] == 0
                    || GameCanvas.game.focus.getX() >= this.scripts.triggerValues[script])) {
                this.started[script] = true;
                TimerManager.getInstance().start(this.scripts, script);
                ScreenManager.getInstance().setScreen(new PlayScene());
                return;
            }
        }
    }
}
