/*
 * Runs the main stage. Each tick it refreshes and advances the game's active objects, moves the
 * camera after its target, scrolls the map there and collects what is visible; render draws the
 * game with a HUD panel on top. The static HudPanel is created once and then reused by every
 * StageScene; it takes keys, taps, key releases and resume. Opening a BattleScene by tap or key
 * sets needsTransition, which also keeps render from drawing the panel.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.support.KeyState;
import engine.view.Camera;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.scene.menu.HudPanel;
import engine.util.SoundManager;

public final class StageScene extends BaseScreen {
    private static HudPanel mapPanel;

    @Override
    protected final void update() {
        if (GameCanvas.game.focus != null)
            GameCanvas.game.focus.resetCombo();

        int level = GameCanvas.game.levelNumber;
        // Music follows the level in bands of 15: below 2 plays 56, 2 to 16 plays 57, then 17 to
        // 31, 32 to 46 and 47 to 61, and 62 or above plays 61. Level 20, for example, gets 58.
        if (level < 2)
            SoundManager.getInstance().playMusic(56);
        else if (level >= 2 && level <= 16)
            SoundManager.getInstance().playMusic(57);
        else if (level >= 17 && level <= 31)
            SoundManager.getInstance().playMusic(58);
        else if (level >= 32 && level <= 46)
            SoundManager.getInstance().playMusic(59);
        else if (level >= 47 && level <= 61)
            SoundManager.getInstance().playMusic(60);
        else
            SoundManager.getInstance().playMusic(61);
        if (mapPanel == null)
            mapPanel = new HudPanel();
        mapPanel.update();
    }

    @Override
    protected final void render(TextPainter g) {
        GameCanvas.game.render(g);
        if (!needsTransition) {
            mapPanel.render(g);
        }
    }

    @Override
    public final void onKeyDown(int key) {
        mapPanel.onKey(key);
    }

    @Override
    public final void onTap(int x, int y) {
        // A tap in the 50 by 50 top-left corner opens the battle scene on panel 1, as key 65536
        // does; any other tap goes to the panel.
        if (Rect2.contains(new Rect2(0, 0, 50, 50), x, y)) {
            needsTransition = true;
            BattleScene battle = new BattleScene();
            battle.selectPanel(1);
            ScreenManager.getInstance().setScreen(battle);
        } else {
            mapPanel.onPointer(x, y);
        }
    }

    @Override
    protected final void postUpdate() {
        mapPanel.enter();
    }

    @Override
    public final void onKeyUp(int key) {
        mapPanel.onExit();
    }

    @Override
    protected final void updateTimers() {
        GameCanvas.game.refreshActive();
        GameCanvas.game.tickActive();
        Camera.getInstance().followTarget();
        GameCanvas.game.map.scrollTo(Camera.getInstance().position, false);
        GameCanvas.game.collectVisible();
        // Key 65536 opens panel 1 and key 131072 panel 3, each playing effect 77; only the first
        // of the two is handled in a tick.
        if (KeyState.isPressed(65536)) {
            SoundManager.getInstance().playEffect(77);
            needsTransition = true;
            BattleScene battle = new BattleScene();
            battle.selectPanel(1);
            ScreenManager.getInstance().setScreen(battle);
        } else if (KeyState.isPressed(131072)) {
            SoundManager.getInstance().playEffect(77);
            needsTransition = true;
            BattleScene battle = new BattleScene();
            battle.selectPanel(3);
            ScreenManager.getInstance().setScreen(battle);
        }
    }

    @Override
    public final void onResume() {
        mapPanel.onExit();
    }
}
