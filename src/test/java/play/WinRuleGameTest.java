package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.Level;
import engine.data.config.ConfigStore;
import engine.data.sprite.actor.Hero;
import engine.sprite.SpriteEntity;
import engine.ui.scene.ResultScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The win condition of a stage (Level.tickActive): every fighter of types 20 and 21 beaten
 * (counter 7 back at 1), the level's exit entry there (the result scores against its limits) and
 * the hero at or past the goal's x; short of any of them play goes on.
 */
@RunWith(MidpTestRunner.class)
public class WinRuleGameTest {

	@Test
	public void theStageEndsOnlyWithEveryFighterBeatenAndTheHeroAtTheGoal() {
		Controls.newGame();
		Level game = GameCanvas.game;
		// Past level 0's second script, which starts at x 280.
		Controls.walkTo(320);
		Controls.backToPlay();

		moveHero(game.goalX);
		assertTrue("fighters left", ConfigStore.getValue(7) < 1);
		GameHarness.pause(1000);
		assertFalse("with fighters left play goes on", GameHarness.screen() instanceof ResultScreen);
		Controls.backToPlay();

		moveHero(game.goalX - 200);
		Controls.freeze();
		for (SpriteEntity sprite : game.sprites) {
			if (sprite instanceof Hero) {
				Controls.setHp(sprite, 1);
				((Hero) sprite).onHitBy(hero(), 0);
			}
		}
		Controls.thaw();
		GameHarness.waitUntil("every fighter beaten", () -> ConfigStore.getValue(7) == 1, 5000);
		GameHarness.pause(1000);
		assertFalse("short of the goal play goes on", GameHarness.screen() instanceof ResultScreen);

		short exit = (Short) Controls.field(game, Level.class, "exitIndex");
		setExit(game, (short) -1);
		moveHero(game.goalX);
		GameHarness.pause(1000);
		assertFalse("a level without an exit does not end", GameHarness.screen() instanceof ResultScreen);

		setExit(game, exit);
		GameHarness.waitFor(ResultScreen.class, 3000);
		assertEquals(game.goalX, hero().getX());
		GameHarness.pause(1500);
		GameHarness.shot("rules-win");
	}

	private static void moveHero(int x) {
		Controls.freeze();
		hero().setPosition((short) x, (short) hero().getYPos());
		Controls.thaw();
	}

	private static void setExit(Level game, short index) {
		try {
			Field field = Level.class.getDeclaredField("exitIndex");
			field.setAccessible(true);
			field.setShort(game, index);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
