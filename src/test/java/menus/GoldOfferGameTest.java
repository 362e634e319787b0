package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.fight.auto.AutoBattleController;
import engine.ui.scene.BattleScene;
import engine.ui.scene.LevelMenuScene;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Gold: the shop's "buy gold" opens the paid packs. Unpaid (the billing stand-in's
 * answer) nothing changes and the screen stays usable; paid (set here) the pack's gold is added
 * and saved; back returns to the shop.
 */
@RunWith(MidpTestRunner.class)
public class GoldOfferGameTest {

	@Test
	public void unpaidChangesNothingPaidAddsAndSavesGold() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		AutoBattleController hero = GameCanvas.game.focus;
		int gold = hero.turnCount;
		Menus.pauseMenu(4);
		GameHarness.tapCell(3, 19);
		GameHarness.waitFor(LevelMenuScene.class);
		GameHarness.shot("menus-gold-offer");

		GameHarness.tapCell(30, 2);
		GameHarness.pause(300);
		assertEquals(gold, hero.turnCount);
		assertFalse(MainActivity.flags[7]);
		assertTrue(GameHarness.screen() instanceof LevelMenuScene);

		Purchase.billingCode = 102;
		GameHarness.tapCell(30, 2);
		GameHarness.pause(300);
		assertEquals(gold + 1000, hero.turnCount);
		assertEquals(gold + 1000, Menus.savedGold());
		assertTrue(Menus.savedPurchases()[7]);
		GameHarness.shot("menus-gold-paid");

		GameHarness.tapCell(30, 7);
		GameHarness.waitFor(BattleScene.class);
	}
}
