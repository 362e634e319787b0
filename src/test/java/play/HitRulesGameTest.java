package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;
import static play.Controls.hp;
import static play.Controls.state;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.GameData;
import engine.data.sprite.actor.Hero;
import engine.data.sprite.actor.Trap;
import engine.data.sprite.actor.Turret;
import engine.fight.auto.AutoBattleController;
import engine.fight.auto.ChaseMonster;
import engine.sprite.Chaser;
import engine.sprite.SpriteEntity;
import engine.ui.scene.StageScene;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of a blow between the hero and the enemies of level 0, with the game's dice fixed
 * (the plain blow and the hit chance are engine.data.sprite.actor.CombatTest's): a critical blow
 * doubles attack less defense, a skill blow scales the attack by its power, the weakest blow
 * takes 1; the hazards take their power less defense; and in play, the hero's and a fighter's
 * blows are dodged when the roll is over their chance and land when it is under.
 */
@RunWith(MidpTestRunner.class)
public class HitRulesGameTest {

	@Before
	public void inPlay() {
		if (GameCanvas.game == null || hero() == null) {
			Controls.newGame();
		}
		Controls.backToPlay();
	}

	@After
	public void realDice() {
		Controls.thaw();
		Controls.setStatic(engine.util.GameUtils.class, "random", new Random());
	}

	@Test
	public void theHerosCriticalBlowIsDoubledASkillBlowScaledAndTheWeakestTakesOne() {
		Hero fighter = fighter();
		AutoBattleController hero = hero();
		Controls.freeze();
		int[] stats = hero.stats.clone();
		int fighterHp = hp(fighter);
		Controls.setHp(fighter, 1000);
		hero.resetCombo();
		hero.stats[12] = 50;
		int defense = fighter.getDefense();

		// A roll of 0 is a critical hit (under stats[12] = 50): twice the attack less defense, then
		// the shift 0 % 10 - 5.
		Controls.dice(0);
		int hp = hp(fighter);
		fighter.onHitBy(hero, 1);
		assertEquals(Math.max(1, 2 * (hero.stats[6] - defense) - 5), hp - hp(fighter));
		assertEquals("hit from behind", 23, state(fighter));

		// A roll of 99 is no critical hit and shifts by +4. In skill state 12 the attack is scaled
		// by power row 1, column 6, plus the skill attack.
		Controls.dice(99);
		hero.setStartFrame((short) 12);
		int attack = hero.stats[6] * GameData.skillPowerTable[1][6] / 100 + hero.stats[7];
		hp = hp(fighter);
		fighter.onHitBy(hero, 0);
		assertEquals(Math.max(1, attack - defense + 4), hp - hp(fighter));
		assertEquals("hit from the front", 22, state(fighter));
		hero.setStartFrame((short) 3);

		// The weakest blow still takes 1.
		hero.stats[6] = 0;
		hp = hp(fighter);
		fighter.onHitBy(hero, 0);
		assertEquals(1, hp - hp(fighter));
		hero.stats = stats;
		Controls.setHp(fighter, fighterHp);
	}

	@Test
	public void theHazardsTakeTheirPowerLessTheHerosDefense() {
		AutoBattleController hero = hero();
		Controls.freeze();
		hero.stats[10] = hero.stats[0];
		// The trap, the turret (its shots hit as it) and the chaser: power in entry field 17.
		for (Class<? extends SpriteEntity> kind : new Class[] {Trap.class, Turret.class, ChaseMonster.class}) {
			SpriteEntity hazard = first(kind);
			short power = ((short[]) Controls.field(hazard, SpriteEntity.class, "attributes"))[17];
			int hp = hero.stats[10];
			hero.onHitBy(hazard, 1);
			assertEquals(kind.getSimpleName(), Math.max(1, power - hero.getDefense()), hp - hero.stats[10]);
			assertEquals("the reaction is 22 plus the direction", 23, state(hero));
			assertEquals(((Chaser) hazard).calcDamage(hero), hp - hero.stats[10]);
		}
		hero.setStartFrame((short) 3);
		hero.stats[10] = hero.stats[0];
	}

	@Test
	public void inPlayABlowRolledOverItsChanceIsDodgedAndUnderItLands() {
		Hero fighter = fighter();
		// A roll of 99 is over the chances here (about 50 percent): each blow is dodged.
		Controls.dice(99);
		int heroHp = hero().stats[10];
		int hp = hp(fighter);
		boolean[] dodged = new boolean[2];
		long end = System.currentTimeMillis() + 90000;
		Thread watch = new Thread(() -> {
			while (!(dodged[0] && dodged[1]) && System.currentTimeMillis() < end) {
				dodged[0] |= state(fighter) == 21;
				dodged[1] |= state(hero()) == 21;
				Thread.yield();
			}
		});
		watch.setDaemon(true);
		watch.start();
		for (int i = 0; i < 100 && !dodged[0]; i++) {
			Controls.beat(fighter, 1);
		}
		assertTrue("the fighter dodged the hero", dodged[0]);
		// The hero stands; the fighter, in reach, strikes.
		GameHarness.waitUntil("the hero dodging the fighter", () -> dodged[1], 20000);
		assertEquals(hp, hp(fighter));
		assertEquals(heroHp, hero().stats[10]);
		GameHarness.shot("rules-dodge");

		// A roll of 0 is under every chance: the hero's blows land.
		Controls.dice(0);
		for (int i = 0; i < 60 && hp(fighter) == hp; i++) {
			Controls.beat(fighter, 1);
		}
		assertTrue("the hero's blow landed", hp(fighter) < hp);
		assertTrue(GameHarness.screen() instanceof StageScene);
	}

	private static Hero fighter() {
		return first(Hero.class);
	}

	private static <T extends SpriteEntity> T first(Class<T> kind) {
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			if (sprite != null && sprite.getClass() == kind && !sprite.getFlagSet().has(8192)) {
				return kind.cast(sprite);
			}
		}
		throw new AssertionError("level 0 holds a " + kind.getSimpleName());
	}
}
