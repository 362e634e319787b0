package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.UiLayout;
import engine.fight.auto.AutoBattleController;
import engine.ui.scene.BattleScene;
import engine.ui.scene.StageScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The attribute panel's rules: no more points are placed than the hero has; while placed points are
 * not confirmed neither the tabs nor back leave the panel; reset takes them back; confirm spends
 * exactly what was placed.
 */
@RunWith(MidpTestRunner.class)
public class AttributeRulesGameTest {

	@Test
	public void placeWithinPointsConfirmOrResetBeforeLeaving() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		AutoBattleController hero = GameCanvas.game.focus;
		int points = hero.attributePoints;
		int[] stats = hero.stats.clone();
		Menus.pauseMenu(2);

		for (int i = 0; i < points + 2; i++) {
			GameHarness.tapCell(1, 7);
		}
		Menus.noBanner();
		GameHarness.tapCell(0, 3);
		assertEquals("\u8bf7\u5148\u786e\u8ba4\u6216\u91cd\u7f6e\u5206\u914d\u7684\u6280\u80fd\u70b9", Menus.banner());
		assertTrue(UiLayout.getInstance().isVisible(0, 2));
		GameHarness.tapCell(1, 3);
		GameHarness.pause(300);
		assertTrue(GameHarness.screen() instanceof BattleScene);

		GameHarness.tapCell(1, 9);
		GameHarness.tapCell(1, 8);
		GameHarness.pause(300);
		assertEquals(points, hero.attributePoints);
		assertEquals(stats[5], hero.stats[5]);

		for (int i = 0; i < points + 2; i++) {
			GameHarness.tapCell(1, 7);
		}
		GameHarness.tapCell(1, 8);
		GameHarness.pause(300);
		assertEquals(0, hero.attributePoints);
		assertEquals(stats[5] + points, hero.stats[5]);
		GameHarness.tapCell(1, 3);
		GameHarness.waitFor(StageScene.class);
	}
}
