package engine.data.runtime;

import engine.GameCanvas;
import engine.data.config.ConfigStore;
import engine.data.sound.Sound;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.ui.scene.LevelScreen;
import engine.ui.scene.ScrollTransitionScene;
import engine.ui.scene.ShopScene;
import engine.ui.scene.TaskScreen;

/**
 * Steps the running script once a frame while PlayScene is current.
 */
public final class TimerManager {

    private static TimerManager instance;

    // The running script: its level's script section, its index there and the next command.
    private ConfigStore scripts;
    private int script;
    private int command;

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public final void start(ConfigStore scripts, int script) {
        this.scripts = scripts;
        this.script = script;
        this.command = 0;
    }

    /**
     * Runs the next command. A command that opens a screen returns here when that screen
     * reloads, and the next tick runs the command after it. With no command left, play goes back
     * to the screen PlayScene was opened from.
     */
    public final void update() {
        if (this.command >= this.scripts.commands[this.script].length) {
            ScreenManager.getInstance().reload();
            return;
        }
        short[] args = this.scripts.args[this.script][this.command];
        String text = this.scripts.texts[this.script][this.command];
        switch (this.scripts.commands[this.script][this.command++]) {
            case 0:
                ScreenManager.getInstance().setScreen(new LevelScreen((byte) args[0], text, (byte) args[1], args[2]));
                break;
            case 1:
                ScreenManager.getInstance().setScreen(new LevelScreen((byte) args[0]));
                break;
            case 2:
                // The shop shows the map buffer as its backdrop, so the outgoing scene is drawn
                // into it first.
                BaseScreen.needsReload = true;
                ScreenManager.getInstance().setScreen(new ShopScene(args[0]));
                break;
            case 3:
                Sound.getInstance().showTasks(args[0]);
                break;
            case 4:
                ScreenManager.getInstance().setScreen(new TaskScreen(Sound.getInstance().groups[args[0]].items[args[1]], text));
                break;
            case 5:
                ScreenManager.getInstance().setScreen(new ScrollTransitionScene(args[0], args[1], args[2]));
                break;
            case 6:
                ConfigStore.setValue(args[0], args[1]);
                break;
            case 7:
                GameCanvas.game.activateTriggered(args[0]);
                break;
        }
    }
}
