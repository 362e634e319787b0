/*
 * Shows a loading screen with a random tip and a progress bar while a LoadingThread reloads
 * GameCanvas.game. Then it builds the hero, sets up the camera and moves on to StageScene. The
 * static entry points store a mode in static fields, and for mode 2 a position and facing as well.
 * They then make sure a Level exists, lower the music and install a new LoadingScene. update
 * starts the thread, and updateTimers finishes the setup once the thread sets loadFinished.
 */
package engine.ui.scene;

import com.lm.kof.dx.MainActivity;
import app.core.RecordStoreUtil;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.data.Level;
import engine.data.TextTable;
import engine.fight.auto.AutoBattleController;
import engine.data.cache.ImageCache;
import engine.particle.ParticleManager;
import engine.data.config.ConfigStore;
import engine.data.script.ScriptPlayer;
import engine.view.Camera;
import engine.effect.EffectManager;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.util.GameUtils;
import engine.util.SoundManager;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

public final class LoadingScene extends BaseScreen {
    private int loadProgress;
    private Image loadBgImage;
    private Image loadBarImage;
    private String[] loadTips;
    private static int loadMode;
    private static int loadX;
    private static int loadY;
    private static int loadZ;
    boolean loadFinished;
    long loadStartTime = 0L;

    /**
     * Mode 2 keeps the hero that already exists. Once loading ends, the hero is placed at x, y and
     * z becomes both its facing and its direction, each cast to short.
     */
    public static void startGame(int level, int x, int y, int z) {
        loadX = x;
        loadY = y;
        loadZ = z;
        loadMode = 2;
        enterScene(level);
    }

    /**
     * Mode 1 builds a new hero and then loads it from the record DB_ZERO_GAME if one is stored.
     * loadZ is left alone, because only mode 2 reads it.
     */
    public static void startNewGame(int level) {
        loadX = 0;
        loadY = 0;
        loadMode = 1;
        enterScene(level);
    }

    private static void enterScene(int level) {
        // A Level is created only when none exists. An existing one keeps its state, apart from
        // the new level number, until the loading thread reloads it.
        if (GameCanvas.game == null)
            GameCanvas.game = new Level(level);
        GameCanvas.game.levelNumber = level;

        SoundManager.getInstance().lowerMusicVolume();
        ScreenManager.getInstance().setScreen(new LoadingScene());
    }

    /**
     * Saves the config and drops the current hero, then loads level 0 in mode 0, which builds a
     * new auto-battle hero once loading ends.
     */
    public static void returnToTitle() {
        ConfigStore.save();

        if (GameCanvas.game != null) {
            GameCanvas.game.focus = null;
            // The loop runs once and clears slot 0 only.
            for (int i = 0; i <= 0; i++)
                GameCanvas.game.heroes[0] = null;
        }

        loadMode = 0;
        enterScene(0);
    }

    @Override
    protected final void update() {
        loadBgImage = GameUtils.loadImage("loadBg");
        loadBarImage = GameUtils.loadImage("loadBar");
        loadFinished = false;
        loadProgress = 0;
        loadTips = GameUtils.splitLines(TextTable.pickRandom());
        // The start time is taken before the thread starts, because the thread keeps the screen up
        // until 3000 ms after this moment.
        loadStartTime = System.currentTimeMillis();

        (new LoadingThread(this)).start();
    }

    @Override
    protected final void render(TextPainter g) {
        g.fillBackground(0);

        g.getGraphics().setColor(0xbffe);
        TextPainter.lineHeight();

        g.drawString("\u63d0\u793a", 256, 66, 33);

        g.wrapAndDraw(loadTips, 256, 80, 200, 17);

        // The multiplication comes before the integer division to keep precision. For a bar image
        // 300 pixels wide at 45 percent, 45 * 300 / 100 = 135 pixels are drawn.
        int barWidth = (loadProgress * loadBarImage.getWidth()) / 100;

        g.drawImageAt(loadBgImage, 256, 320, 33);
        g.drawImageRegion(loadBarImage, 0, 0, barWidth, loadBarImage.getHeight(), 0, 8, 318, 36);
    }

    @Override
    protected final void postUpdate() {
        loadBgImage = null;
        loadBarImage = null;
        loadTips = null;
    }

    @Override
    protected final void updateTimers() {
        // The bar is not tied to the thread's work. It rises by 3 per tick up to 100 (full after
        // 34 ticks), and once loadFinished is set the scene moves on whatever the bar shows.
        if (!loadFinished) {
            loadProgress += 3;
            loadProgress = Math.min(100, loadProgress);
        } else {
            MainActivity.clearSecondFlag();
            EffectManager.getInstance().reset();
            ScriptPlayer.getInstance().load(GameCanvas.game.scripts);

            Camera.getInstance().resetScene();
            Camera.getInstance().resetPosition();
            ConfigStore.load();
            ParticleManager.getInstance().clearActive();
            ImageCache.getInstance().clear();
            // The reset steps above run whatever the mode is. A mode other than 0, 1 or 2 would
            // leave the hero as it is.
            switch (LoadingScene.loadMode) {
                default:
                    break;
                case 0:
                    // Mode 0 makes an auto-battle controller from heroData[0] and stores it both
                    // as the focus and in heroes slot 0 before syncing.
                    GameCanvas.game.focus = new AutoBattleController();
                    GameCanvas.game.focus.init(GameCanvas.game.heroData[0]);
                    GameCanvas.game.heroes[0] = GameCanvas.game.focus;
                    GameCanvas.game.syncFocus();
                    break;

                case 1:
                    GameCanvas.game.focus = new AutoBattleController();
                    GameCanvas.game.focus.init(GameCanvas.game.heroData[0]);
                    GameCanvas.game.heroes[0] = GameCanvas.game.focus;
                    GameCanvas.game.syncFocus();
                    byte saved[] = RecordStoreUtil.loadRecord("DB_ZERO_GAME");
                    // If no record is stored, the new hero stays as initialised. If reading
                    // throws, the exception is only printed and the game goes on with the hero's
                    // state at that point.
                    if (saved != null)
                        try {
                            ByteArrayInputStream byteStream = new ByteArrayInputStream(saved);
                            DataInputStream dataStream = new DataInputStream(byteStream);
                            GameCanvas.game.focus.load(dataStream);
                            dataStream.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    // Whatever the record held, mode 1 always leaves the hero out of auto mode and
                    // in normal mode.
                    GameCanvas.game.focus.autoMode = false;
                    GameCanvas.game.focus.normalMode = true;
                    break;

                case 2:
                    // Mode 2 needs GameCanvas.game.focus to be non-null here, since no hero is
                    // created for it.
                    GameCanvas.game.syncFocus();
                    GameCanvas.game.focus.setPosition((short) LoadingScene.loadX, (short) LoadingScene.loadY);
                    GameCanvas.game.focus.setFacing((short) LoadingScene.loadZ);
                    GameCanvas.game.focus.setDirection((short) LoadingScene.loadZ);
                    break;
            }
            // The map is scrolled here with true, as other scenes do in postUpdate, whereas
            // StageScene's tick scrolls with false.
            Camera.getInstance().setTarget(GameCanvas.game.focus, 15);
            Camera.getInstance().followTarget();
            GameCanvas.game.map.scrollTo(Camera.getInstance().position, true);
            ScreenManager.getInstance().setScreen(new StageScene());
        }
    }
}
