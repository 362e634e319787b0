/*
 * Runs the normal game screen. Each update sets the focused object's start frame to 3 and switches
 * AttackMonster off, and postUpdate switches it back on. Timers advance through TimerManager.
 * Rendering draws the game, then a HUD panel when config value 38 equals 1; the panel is created
 * on first use and reused after that.
 */
package engine.ui.scene;

import app.core.TextPainter;
import engine.GameCanvas;
import engine.fight.auto.AttackMonster;
import engine.data.config.ConfigStore;
import engine.data.runtime.TimerManager;
import engine.screen.BaseScreen;
import engine.scene.menu.HudPanel;

public final class PlayScene extends BaseScreen {

    HudPanel menu;

    @Override
    protected final void update() {
        if (GameCanvas.game.focus != null) {
            GameCanvas.game.focus.setStartFrame((short) 3);
        }
        AttackMonster.enabled = false;
    }

    @Override
    protected final void render(TextPainter g) {
        GameCanvas.game.render(g);
        if (ConfigStore.getValue(38) == 1) {
            if (menu == null) {
                menu = new HudPanel();
            }
            menu.render(g);
        }
    }

    @Override
    protected final void postUpdate() {
        AttackMonster.enabled = true;
    }

    @Override
    protected final void updateTimers() {
        TimerManager.getInstance().update();
    }
}
