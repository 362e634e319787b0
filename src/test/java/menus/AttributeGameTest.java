package menus;

import static org.junit.Assert.assertEquals;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.fight.auto.AutoBattleController;
import engine.ui.scene.StageScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The attribute panel spends the hero's points on his stats; confirm takes them from the
 * points, and back returns to play.
 */
@RunWith(MidpTestRunner.class)
public class AttributeGameTest {

	@Test
	public void spendPointsConfirmAndGoBack() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		AutoBattleController hero = GameCanvas.game.focus;
		int points = hero.attributePoints;
		int strength = hero.stats[2];
		int speed = hero.stats[3];
		int attack = hero.stats[6];

		Menus.pauseMenu(2);
		GameHarness.tapCell(1, 4);
		GameHarness.tapCell(1, 4);
		GameHarness.tapCell(1, 5);
		GameHarness.pause(300);
		GameHarness.shot("menus-attributes-allocated");
		assertEquals(points, hero.attributePoints);
		GameHarness.tapCell(1, 8);
		GameHarness.pause(300);
		GameHarness.shot("menus-attributes-confirmed");
		assertEquals(points - 3, hero.attributePoints);
		assertEquals(strength + 2, hero.stats[2]);
		assertEquals(speed + 1, hero.stats[3]);
		// Strength carries the attack it derives.
		assertEquals(attack + 2, hero.stats[6]);
		GameHarness.tapCell(1, 3);
		GameHarness.waitFor(StageScene.class);
	}
}
