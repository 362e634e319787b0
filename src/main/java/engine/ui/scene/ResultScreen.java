/*
 * Scores a finished stage and shows the result panel in layout category 22. The static counters
 * for play time, damage taken and highest combo are filled while the stage runs and cleared by
 * resetStats. update turns them into a score out of 100 against the stage's exit limits, derives
 * rank and stars, and saves progress. updateTimers then disables one rank element per tick. Taps
 * are ignored until the first of those ticks, after which they choose the next screen.
 */
package engine.ui.scene;

import app.core.Rect2;
import app.core.TextPainter;
import com.lm.kof.dx.MainActivity;
import engine.GameCanvas;
import engine.data.TileMap;
import engine.data.UiLayout;
import engine.data.player.PlayerData;
import engine.view.Camera;
import engine.scene.menu.Overlay;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.support.SaveManager;
import engine.ui.widget.HudRenderer;
import engine.util.GameUtils;

public final class ResultScreen extends BaseScreen {
    private static long playTime;
    private static int damageTaken;
    private static short maxCombo;
    private static final int[] timeRewards = new int[5];
    private static final int[] damageRewards;
    private static final int[] comboRewards;
    private static final int[] rewardThresholds;
    private byte rank;
    private int stars = 0;
    private boolean started = false;
    private byte step;
    private Overlay extraPanel;

    public static void addPlayTime(long amount) {
        playTime += amount;
    }

    /**
     * Keeps only the highest combo seen; a lower value is ignored.
     */
    public static void recordCombo(short combo) {
        if (combo > maxCombo) {
            maxCombo = combo;
        }
    }

    public static void addDamageTaken(int amount) {
        damageTaken += amount;
    }

    /**
     * Without this call the counters keep adding up across stages.
     */
    public static void resetStats() {
        playTime = 0L;
        damageTaken = 0;
        maxCombo = 0;
    }

    @Override
    protected final void update() {
        UiLayout.getInstance().makeStateful(22, 1);

        for (int i = 2; i <= 4; i++) {
            UiLayout.getInstance().setEnabled(22, i, true);
        }

        // step starts at -1, so the first updateTimers tick disables element 2.
        this.step = -1;
        GameCanvas.game.updateTime();
        short[] stats = GameCanvas.game.getExitEntry();
        if (stats == null) {
            throw new IllegalArgumentException("You are a foolish pig!");
        } else {
            // Slots 15 to 17 of the exit entry hold the stage's limits. The time limit is scaled
            // by 1000 before it is compared with playTime.
            int timeLimit = stats[15] * 1000;
            short damageLimit = stats[16];
            short comboLimit = stats[17];
            int score = 0;
            int i;

            // each stat earns the reward of the highest threshold percentage it reaches
            for (i = 0; i < rewardThresholds.length; i++) {
                // Thresholds run 200, 100, 50, 25 and 0 percent. Example: a limit of 60 gives
                // timeLimit 60000. A playTime of 40000 fails 120000 and 60000, then passes 30000
                // and adds timeRewards[2], which is 20.
                int threshold = rewardThresholds[i] * timeLimit / 100;
                if (playTime >= threshold) {
                    score += timeRewards[i];
                    break;
                }
            }

            // Less damage earns more: taking at least twice the limit earns 0, and taking under a
            // quarter of it earns 40.
            for (i = 0; i < rewardThresholds.length; i++) {
                int value = rewardThresholds[i] * damageLimit / 100;
                if (damageTaken >= value) {
                    score += damageRewards[i];
                    break;
                }
            }

            // Combo rewards run the other way: at least twice the limit earns 30 and under a
            // quarter earns 0. The score therefore tops out at 30 + 40 + 30 = 100.
            for (i = 0; i < rewardThresholds.length; i++) {
                int threshold = rewardThresholds[i] * comboLimit / 100;
                if (maxCombo >= threshold) {
                    score += comboRewards[i];
                    break;
                }
            }

            // Example: 20 + 30 + 25 = 75 falls in the 60 to 89 band, which gives rank 1 and 2
            // stars.
            if (score >= 90) {
                this.rank = 2;
                this.stars = 3;
            } else if (60 <= score && score < 90) {
                this.rank = 1;
                this.stars = 2;
            } else if (score < 60) {
                this.rank = 0;
                this.stars = 1;
            }

            int stageId = GameCanvas.game.levelNumber;
            SaveManager.loadFee();
            // Stars are granted only when the clear count is 0. That count is read before this
            // run's result is recorded.
            if (PlayerData.getClearCount(stageId) > 0) {
                this.stars = 0;
            }

            PlayerData.starTotal += this.stars;
            // Stages 0 and 1 record nothing. Stages 2 to 61 are stored two slots lower, and from
            // 62 on at their own number.
            if (stageId > 1) {
                if (stageId < 62) {
                    PlayerData.recordResult(stageId - 2, score);
                } else {
                    PlayerData.recordResult(stageId, score);
                }
            }

            SaveManager.saveLevel();
            PlayerData.persist();
            SaveManager.saveGame();
            // For stage 61, unlockNext runs after the saves and is followed by another persist.
            // For stage 66, progress is cleared and persisted last.
            if (stageId == 61) {
                PlayerData.unlockNext();
            }

            PlayerData.persist();
            if (GameCanvas.game.levelNumber == 66) {
                PlayerData.clearProgress();
                PlayerData.persist();
            }

        }
    }

    @Override
    protected final void render(TextPainter g) {
        // The map buffer image is drawn as the backdrop under the panel. The figures appear only
        // once checkState(22, 1) holds.
        g.setClip(TextPainter.fullScreen);
        g.drawImageAt(TileMap.getBufferImage(), 0, 0, 0);
        UiLayout.getInstance().drawCategory(g, 22);
        if (UiLayout.getInstance().checkState(22, 1)) {
            HudRenderer.drawText(g, 22, 5, GameUtils.formatTime(playTime), 3);
            HudRenderer.drawNumber(g, 22, 6, damageTaken, 3);
            HudRenderer.drawNumber(g, 22, 7, maxCombo, 3);
            HudRenderer.drawNumber(g, 22, 8, this.stars, 3);
        }

        if (extraPanel != null) {
            extraPanel.render(g);
        }
    }

    @Override
    public final void onTap(int x, int y) {
        super.onTap(x, y);
        // started is set by the first updateTimers reveal. Element 9 returns to stage select, and
        // element 10 continues.
        if (this.started) {
            Rect2 rect = UiLayout.getInstance().getRect(22, 9);
            if (Rect2.contains(rect, x, y)) {
                ScreenManager.getInstance().setScreen(new PanelScreen());
            } else {
                rect = UiLayout.getInstance().getRect(22, 10);
                if (Rect2.contains(rect, x, y)) {
                    // Stage 1 goes to the main menu unless MainActivity reports the first flag, in
                    // which case stage 2 starts. Stage 66 shows ClearTipScene when at most one
                    // stage is cleared, and BattleScreen otherwise. Stage 61 returns to stage
                    // select while stage 62 is locked. Any other stage starts the next one.
                    if (GameCanvas.game.levelNumber == 1) {
                        if (!MainActivity.hasFirstFlag()) {
                            ScreenManager.getInstance().setScreen(new MainMenuScene());
                        } else {
                            rect = UiLayout.getInstance().getRect(22, 10);
                            if (Rect2.contains(rect, x, y)) {
                                LoadingScene.startNewGame(GameCanvas.game.levelNumber + 1);
                            }
                        }
                    } else if (GameCanvas.game.levelNumber == 66) {
                        if (PlayerData.getClearedTotal() <= 1) {
                            ScreenManager.getInstance().setScreen(new ClearTipScene());
                        } else {
                            ScreenManager.getInstance().setScreen(new BattleScreen());
                        }
                    } else if (GameCanvas.game.levelNumber == 61 && !PlayerData.isUnlocked(62)) {
                        ScreenManager.getInstance().setScreen(new PanelScreen());
                    } else {
                        LoadingScene.startNewGame(GameCanvas.game.levelNumber + 1);
                    }
                }
            }
        }
    }

    @Override
    protected final void postUpdate() {
        GameCanvas.game.map.scrollTo(Camera.getInstance().position, true);
    }

    @Override
    protected final void updateTimers() {
        // While step is below rank, each tick raises step by one and disables element step + 2.
        // Rank 2 therefore takes three ticks to disable elements 2, 3 and 4, which update had
        // enabled.
        if (UiLayout.getInstance().checkState(22, 1)) {
            if (this.extraPanel != null) {
                this.extraPanel.update();
            } else if (this.step < this.rank) {
                this.step++;
                UiLayout.getInstance().setEnabled(22, this.step + 2, false);
                this.started = true;
            } else if (UiLayout.getInstance().isEnabled(22, this.step + 2)) {
                UiLayout.getInstance().setEnabled(22, this.step + 2, false);
            }

        }
    }

    static {
        timeRewards[1] = 10;
        timeRewards[2] = 20;
        timeRewards[3] = 25;
        timeRewards[4] = 30;
        damageRewards = new int[5];
        damageRewards[1] = 10;
        damageRewards[2] = 20;
        damageRewards[3] = 30;
        damageRewards[4] = 40;
        comboRewards = new int[5];
        comboRewards[0] = 30;
        comboRewards[1] = 25;
        comboRewards[2] = 20;
        comboRewards[3] = 10;
        rewardThresholds = new int[5];
        rewardThresholds[0] = 200;
        rewardThresholds[1] = 100;
        rewardThresholds[2] = 50;
        rewardThresholds[3] = 25;
    }
}
