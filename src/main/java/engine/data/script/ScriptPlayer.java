package engine.data.script;

import engine.data.config.ConfigStore;

/**
 * Holds the running level's scripts; LoadingScene hands it each level's script section.
 */
public final class ScriptPlayer {

    private static ScriptPlayer instance;

    /**
     * The running level's script section. Loading the next level replaces it.
     */
    ConfigStore scripts;

    public static ScriptPlayer getInstance() {
        if (instance == null) {
            instance = new ScriptPlayer();
        }
        return instance;
    }

    public final void load(ConfigStore scripts) {
        this.scripts = scripts;
    }
}
