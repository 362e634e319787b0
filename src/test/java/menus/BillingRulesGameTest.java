package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.fight.auto.AutoBattleController;
import engine.screen.BaseScreen;
import engine.ui.scene.BattleScene;
import engine.ui.scene.LevelMenuScene;
import engine.ui.scene.StageScene;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The billing rules (MainActivity.onBillingFinish): an unpaid answer leaves the skill locked and
 * its offer open; paid, the skill unlock and each gold pack (rects 3..6 of category 30: 600, 280,
 * 110, 50) are granted and saved, and a hero loaded again from the save still has them.
 */
@RunWith(MidpTestRunner.class)
public class BillingRulesGameTest {

	@Test
	public void unpaidKeepsPaidGrantsAndSaves() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		AutoBattleController hero = GameCanvas.game.focus;
		short locked = -1;
		for (short id = 9; id > 4; id--) {
			if (!hero.skillBar.isUnlocked(id)) {
				locked = id;
			}
		}
		assertTrue("a locked skill past id 4", locked != -1);
		Menus.pauseMenu(3);
		GameHarness.tapCell(2, 16 + locked);
		GameHarness.tapCell(2, 16 + locked);
		GameHarness.pause(300);
		assertTrue(BaseScreen.menuOpen);
		GameHarness.tapCell(29, 3);
		GameHarness.pause(300);
		assertTrue(BaseScreen.menuOpen);
		assertFalse(hero.skillBar.isUnlocked(locked));
		assertFalse(MainActivity.flags[2]);

		Purchase.billingCode = 102;
		GameHarness.tapCell(29, 3);
		GameHarness.pause(300);
		assertFalse(BaseScreen.menuOpen);
		assertTrue(hero.skillBar.isUnlocked(locked));
		assertTrue(Menus.savedPurchases()[2]);

		int gold = hero.turnCount;
		GameHarness.tapCell(0, 4);
		GameHarness.tapCell(3, 19);
		GameHarness.waitFor(LevelMenuScene.class);
		int[] packs = {600, 280, 110, 50};
		for (int i = 0; i < packs.length; i++) {
			GameHarness.tapCell(30, 3 + i);
			GameHarness.pause(300);
			gold += packs[i];
			assertEquals(gold, hero.turnCount);
			assertEquals(gold, Menus.savedGold());
			assertTrue(Menus.savedPurchases()[6 - i]);
		}
		GameHarness.tapCell(30, 7);
		GameHarness.waitFor(BattleScene.class);

		// Entering a stage from the settings' stage select loads the hero from his save.
		GameHarness.tapCell(0, 5);
		GameHarness.tapCell(19, 9);
		GameHarness.tapCell(19, 9);
		GameHarness.pause(300);
		GameHarness.tapCell(6, 10);
		GameHarness.tapCell(6, 10);
		GameHarness.waitUntil("a new hero", () -> GameHarness.screen() instanceof StageScene && GameCanvas.game.focus != hero);
		assertEquals(gold, GameCanvas.game.focus.turnCount);
		assertTrue(GameCanvas.game.focus.skillBar.isUnlocked(locked));
		GameHarness.pause(1000);
		GameHarness.shot("menus-billing-reloaded");
	}
}
