package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;

import app.core.RecordStoreUtil;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.config.ConfigStore;
import engine.data.player.PlayerData;
import engine.ui.scene.LoadingScene;
import engine.ui.scene.PanelScreen;
import engine.ui.scene.ResultScreen;
import engine.ui.scene.StageScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A stage won: with its fighters beaten the hero walks to level 0's goal and the result
 * opens, scores and stars the stage and saves; "next stage" (22/10) loads level 1 with the saved
 * hero and the counts started afresh; level 1 won the same way, "stage select" (22/9) opens the
 * stage select.
 */
@RunWith(MidpTestRunner.class)
public class WinStageGameTest {

	@Test
	public void beatenStageOpensTheResultThenTheNextStageAndTheStageSelect() {
		Controls.newGame();
		ResultScreen result = win();
		int stars = (Integer) Controls.field(result, ResultScreen.class, "stars");
		assertTrue("a first win gives 1 to 3 stars", stars >= 1 && stars <= 3);
		assertNotNull("the progress is saved", RecordStoreUtil.loadRecord("DB_ZERO_LEVEL"));
		assertNotNull("the hero is saved", RecordStoreUtil.loadRecord("DB_ZERO_GAME"));
		assertEquals("level 1 is open", 1, PlayerData.getMaxLevel());
		GameHarness.shot("win-result");

		int level = hero().level;
		int xp = hero().experience;
		GameHarness.tapCell(22, 10);
		GameHarness.waitFor(LoadingScene.class);
		GameHarness.waitUntil("the loading screen to end", () -> !(GameHarness.screen() instanceof LoadingScene));
		assertEquals(1, GameCanvas.game.levelNumber);
		assertEquals("the saved hero plays on", level, hero().level);
		assertEquals(xp, hero().experience);
		assertEquals("level 1's time counts from its load", 0L, stat("playTime"), 1000L);
		assertEquals("level 1's damage counts from zero", 0L, stat("damageTaken"), 0L);
		assertEquals("level 1's combos count from zero", 0L, stat("maxCombo"), 0L);
		GameHarness.pause(500);
		GameHarness.shot("win-level1");

		win();
		GameHarness.tapCell(22, 9);
		GameHarness.waitFor(PanelScreen.class);
		GameHarness.pause(500);
		GameHarness.shot("win-stage-select");
	}

	/** Beats every fighter, then walks right until the result opens; waits until it takes taps. */
	private static ResultScreen win() {
		Controls.backToPlay();
		Controls.beatAll();
		assertEquals("every fighter beaten", 1, ConfigStore.getValue(7));
		for (int i = 0; i < 60 && GameHarness.screen() instanceof StageScene; i++) {
			Controls.hold("right", 500);
		}
		ResultScreen result = GameHarness.waitFor(ResultScreen.class, 5000);
		assertTrue("the hero is at the goal", hero().getX() >= GameCanvas.game.goalX);
		GameHarness.waitUntil("the result's rank shown", () -> (Boolean) Controls.field(result, ResultScreen.class, "started"), 10000);
		return result;
	}

	private static long stat(String name) {
		return ((Number) Controls.field(null, ResultScreen.class, name)).longValue();
	}
}
