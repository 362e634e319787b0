package play;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.sprite.actor.Hero;
import engine.screen.BaseScreen;
import engine.sprite.SpriteEntity;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.StageScene;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The hero beaten: his death opens the revive offer (UI 29) over the frozen stage; buying
 * it unpaid changes nothing, closing it (29/4) goes back to the title; in a new game, dead again,
 * the revive paid through the billing stand-in brings him back and play goes on.
 */
@RunWith(MidpTestRunner.class)
public class LoseGameTest {

	@After
	public void unpaid() {
		Purchase.billingCode = Purchase.NOT_PAID;
	}

	@Test
	public void deathOffersRevivalClosingGoesToTitleAndAPaidRevivalPlaysOn() {
		StageScene stage = Controls.newGame();
		die();
		GameHarness.shot("lose-offer");

		GameHarness.tapCell(29, 3);
		GameHarness.pause(500);
		assertTrue("unpaid, the offer stays", BaseScreen.menuOpen);
		assertTrue("unpaid, the hero stays dead", hero().getFlagSet().has(8192));
		assertSame(stage, GameHarness.screen());

		GameHarness.tapCell(29, 4);
		GameHarness.waitFor(BattleScreen.class);
		assertFalse(BaseScreen.menuOpen);
		GameHarness.shot("lose-title");

		Controls.newGame();
		die();
		Purchase.billingCode = 102;
		GameHarness.tapCell(29, 3);
		assertFalse("paid, the offer closes", BaseScreen.menuOpen);
		assertFalse("paid, the hero lives", hero().getFlagSet().has(8192));
		assertTrue("full HP", hero().stats[10] == hero().stats[0]);
		int x = hero().getX();
		GameHarness.pause(1500);
		Controls.hold("left", 500);
		assertTrue("play goes on", hero().getX() != x);
		assertFalse(hero().getFlagSet().has(8192));
		GameHarness.shot("lose-revived");
	}

	/** With 1 HP left, the hero stands by a fighter until it kills him and the offer opens. */
	private static void die() {
		hero().stats[10] = 1;
		SpriteEntity fighter = null;
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			if (sprite != null && sprite.getClass() == Hero.class && (fighter == null || sprite.getX() < fighter.getX())) {
				fighter = sprite;
			}
		}
		Controls.walkTo(fighter.getX() - 60);
		GameHarness.waitUntil("the revive offer", () -> BaseScreen.menuOpen, 60000);
		assertTrue("the hero is dead", hero().getFlagSet().has(8192));
		assertFalse("and no longer drawn or updated", hero().getFlagSet().has(8) || hero().getFlagSet().has(16));
	}
}
