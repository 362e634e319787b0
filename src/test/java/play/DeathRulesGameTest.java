/*
 * Gets the game into level 0 play before each test and undoes what the tests change afterwards:
 * the frozen game, the fixed dice and the billing code. Each test kills the hero through kill,
 * which freezes the game, drops him to 1 HP, lands a fighter's blow and then waits for flag 8192.
 * The first test checks that the stage holds still under the revive offer. The second pays for the
 * revive, checks the grace while frozen, then reloads the level through LoadingScene and checks
 * that blows hurt again.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;
import static play.Controls.state;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.data.sprite.actor.Hero;
import engine.fight.auto.AutoBattleController;
import engine.screen.BaseScreen;
import engine.sprite.SpriteEntity;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.LoadingScene;
import engine.ui.scene.StageScene;

import java.util.Random;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of the hero's death and revival in level 0: his last HP starts his death, after
 * which he leaves play and the stage stands still under the revive offer; a paid revive brings
 * him back, and no blow hurts him nor does a skill cost him mana until the next level load.
 */
@RunWith(MidpTestRunner.class)
public class DeathRulesGameTest {

	@Before
	public void inPlay() {
		if (GameCanvas.game == null || hero() == null) {
			Controls.newGame();
		} else if (BaseScreen.menuOpen) {
			GameHarness.tapCell(29, 4);
			GameHarness.waitFor(BattleScreen.class);
			Controls.newGame();
		}
		// Also runs after newGame, so any script screen still showing is played through before the
		// test.
		Controls.backToPlay();
	}

	@After
	public void normal() {
		// Runs even when a test fails, so a frozen game, fixed dice or paid billing code never
		// carries over to the next test.
		Controls.thaw();
		Controls.setStatic(engine.util.GameUtils.class, "random", new Random());
		Purchase.billingCode = Purchase.NOT_PAID;
	}

	@Test
	public void theHerosLastHitPointEndsHimAndTheStageStandsUnderTheReviveOffer() {
		Hero fighter = fighter();
		AutoBattleController hero = hero();
		kill(hero, fighter);
		assertFalse("no longer updated or drawn", hero.getFlagSet().has(8) || hero.getFlagSet().has(16));
		GameHarness.waitUntil("the revive offer", () -> BaseScreen.menuOpen, 3000);
		assertEquals("offer 1, the revive", 1, Controls.field(null, BaseScreen.class, "menuSelection"));

		// The fighter's x and state are taken before a one-second pause; both staying unchanged
		// shows the stage is still.
		int x = fighter.getX();
		int fighterState = state(fighter);
		GameHarness.pause(1000);
		assertEquals("the stage stands still", x, fighter.getX());
		assertEquals(fighterState, state(fighter));
		assertTrue(GameHarness.screen() instanceof StageScene);
	}

	@Test
	public void aPaidReviveBringsTheHeroBackUnhurtUntilTheNextLoad() {
		Hero fighter = fighter();
		kill(hero(), fighter);
		GameHarness.waitUntil("the revive offer", () -> BaseScreen.menuOpen, 3000);
		// Set before the tap, so the revive goes through and the offer closes.
		Purchase.billingCode = 102;
		GameHarness.tapCell(29, 3);
		AutoBattleController hero = hero();
		assertFalse(BaseScreen.menuOpen);
		assertFalse("death flags 8192 and 16384 cleared", hero.getFlagSet().has(8192) || hero.getFlagSet().has(16384));
		assertTrue("updated and drawn again", hero.getFlagSet().has(24));
		assertEquals("HP refilled", hero.stats[0], hero.stats[10]);

		Controls.freeze();
		assertEquals("he rises with skill state 18", 18, state(hero));
		int hp = hero.stats[10];
		hero.onHitBy(fighter, 0);
		assertEquals("no blow hurts him", hp, hero.stats[10]);
		// With mana at 0, the skill still starts (state = skill id + 11) and mana stays 0.
		hero.stats[11] = 0;
		hero.tryRelease(1);
		assertEquals("a skill is free", hero.skillBar.getSkill(hero.skillBar.getPage(), 1) + 11, state(hero));
		assertEquals(0, hero.stats[11]);
		Controls.thaw();

		// The stage select's way into a level: the load ends the grace.
		LoadingScene.startNewGame(GameCanvas.game.levelNumber);
		GameHarness.waitFor(LoadingScene.class);
		GameHarness.waitUntil("the loading screen to end", () -> !(GameHarness.screen() instanceof LoadingScene));
		Controls.backToPlay();
		assertFalse(MainActivity.flags[1]);
		Controls.freeze();
		// hero() and fighter() are looked up again after the reload instead of reusing the earlier
		// references.
		hp = hero().stats[10];
		hero().onHitBy(fighter(), 0);
		assertTrue("blows hurt again", hero().stats[10] < hp);
	}

	/** From 1 HP, a fighter's blow starts the hero's death; he is out once it has played. */
	private static void kill(AutoBattleController hero, Hero fighter) {
		Controls.freeze();
		// At 1 HP, the single blow on the next line takes him to 0 or below.
		hero.stats[10] = 1;
		hero.onHitBy(fighter, 0);
		assertTrue(hero.stats[10] <= 0);
		assertEquals("his death starts", 26, state(hero));
		assertFalse("he can no longer act", hero.canAct());
		Controls.thaw();
		GameHarness.waitUntil("his death played out", () -> hero.getFlagSet().has(8192), 5000);
	}

	private static Hero fighter() {
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			// The exact-class test skips Hero subclasses, and flag 8192 skips dead fighters.
			if (sprite != null && sprite.getClass() == Hero.class && !sprite.getFlagSet().has(8192)) {
				return (Hero) sprite;
			}
		}
		throw new AssertionError("level 0 holds a fighter");
	}
}
