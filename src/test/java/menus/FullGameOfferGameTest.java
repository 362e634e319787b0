package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.IntroScene;
import engine.ui.scene.MainMenuScene;
import engine.ui.scene.PanelScreen;
import engine.ui.scene.StageScene;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The full game: chapter 0's first stage, from the stage select of a fresh start (no game
 * running yet), offers the full game. Unpaid it stays offered and its back button leads to the
 * title; paid the purchase and its 30 gold are saved and stage 2 starts.
 */
@RunWith(MidpTestRunner.class)
public class FullGameOfferGameTest {

	@Test
	public void unpaidStaysOfferedPaidStartsStageTwo() {
		Menus.seedSave(2, false);
		Menus.stageSelect();
		GameHarness.tapCell(6, 9);
		GameHarness.tapCell(6, 9);
		GameHarness.waitFor(MainMenuScene.class);
		GameHarness.shot("menus-full-game-offer");
		GameHarness.tapCell(31, 2);
		GameHarness.pause(300);
		assertFalse(MainActivity.flags[0]);
		assertTrue(GameHarness.screen() instanceof MainMenuScene);
		GameHarness.tapCell(31, 3);
		GameHarness.waitFor(BattleScreen.class);

		GameHarness.tapCell(4, 2);
		GameHarness.waitFor(IntroScene.class);
		GameHarness.pause(500);
		GameHarness.tap(508, 316);
		GameHarness.waitFor(PanelScreen.class);
		GameHarness.tapCell(6, 9);
		GameHarness.tapCell(6, 9);
		GameHarness.waitFor(MainMenuScene.class);
		Purchase.billingCode = 104;
		GameHarness.tapCell(31, 2);
		GameHarness.waitFor(StageScene.class);
		assertEquals(2, GameCanvas.game.levelNumber);
		GameHarness.waitUntil("the 30 gold", () -> GameCanvas.game.focus.turnCount == 30);
		assertEquals(30, Menus.savedGold());
		assertTrue(MainActivity.flags[0]);
		assertTrue(Menus.savedPurchases()[0]);
		GameHarness.shot("menus-full-game-paid");
	}
}
