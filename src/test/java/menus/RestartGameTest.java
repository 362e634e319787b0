package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.StageScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A purchase outlives a restart: the full game bought in an earlier run (its DB_ZERO_FEE record) is
 * read back as the game starts, and chapter 0's first stage then starts without the offer.
 */
@RunWith(MidpTestRunner.class)
public class RestartGameTest {

	@Test
	public void theFullGameBoughtEarlierIsThereAtStart() {
		Menus.seedSave(2, true);
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		assertTrue(MainActivity.flags[0]);
		Menus.stageSelect();
		GameHarness.tapCell(6, 9);
		GameHarness.tapCell(6, 9);
		GameHarness.waitFor(StageScene.class);
		assertEquals(2, GameCanvas.game.levelNumber);
		GameHarness.shot("menus-restart-full-game");
	}
}
