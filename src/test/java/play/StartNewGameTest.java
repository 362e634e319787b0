package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.GameData;
import engine.fight.auto.AutoBattleController;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.IntroScene;
import engine.ui.scene.LoadingScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A new game: the title's start button (4/2) plays the intro, which, watched to its end
 * with no saved progress, loads level 0 and starts play with a new hero and the HUD.
 */
@RunWith(MidpTestRunner.class)
public class StartNewGameTest {

	@Test
	public void titleStartWatchesTheIntroThenPlaysLevelZero() {
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.tapCell(4, 2);
		GameHarness.waitFor(IntroScene.class);
		GameHarness.pause(2000);
		GameHarness.shot("newgame-intro");

		// Nothing is tapped: the intro runs out by itself.
		GameHarness.waitFor(LoadingScene.class, 20000);
		GameHarness.pause(800);
		GameHarness.shot("newgame-loading");
		GameHarness.waitUntil("the loading screen to end", () -> !(GameHarness.screen() instanceof LoadingScene));
		Controls.backToPlay();

		assertEquals(0, GameCanvas.game.levelNumber);
		AutoBattleController hero = GameCanvas.game.focus;
		assertSame(hero, GameCanvas.game.heroes[0]);
		assertEquals(Math.max(1, GameData.heroTable[0][GameData.startLevelIndex]), hero.level);
		assertEquals(hero.stats[0], hero.stats[10]);
		assertTrue("the hero is drawn and updated", hero.getFlagSet().has(24));
		GameHarness.shot("newgame-level0");
	}
}
