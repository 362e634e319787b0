package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;
import static play.Controls.state;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.config.ConfigStore;
import engine.data.sprite.actor.Hero;
import engine.data.sprite.actor.Trap;
import engine.data.sprite.actor.Turret;
import engine.fight.auto.ChaseMonster;
import engine.fight.auto.FleeMonster;
import engine.sprite.SpriteEntity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The enemies of level 0, each kind as its code has it: the fighters (type 20) and the
 * fleeing fighter (21) move, hit the hero, are hit and die, each death giving back its share of
 * counter 7 and its XP; the trap (30), the chaser (35) and the turret's shots (31) hurt the hero
 * who stands in them.
 */
@RunWith(MidpTestRunner.class)
public class EnemyKindsGameTest {

	@Test
	public void eachEnemyKindMovesHitsIsHitAndDies() {
		Controls.newGame();
		Hero fighter = first(Hero.class);
		FleeMonster flee = first(FleeMonster.class);
		Trap trap = first(Trap.class);
		ChaseMonster chase = first(ChaseMonster.class);
		Turret turret = first(Turret.class);

		int fighterX = fighter.getX();
		GameHarness.waitUntil("the fighter walking up", () -> fighter.getX() != fighterX, 15000);
		hurtBy("the fighter", () -> attacking(fighter), 300, 30000);
		GameHarness.shot("enemies-fighter");
		beat(fighter);
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			if (sprite != null && sprite.getClass() == Hero.class && sprite != fighter) {
				beat((Hero) sprite);
			}
		}

		// The fleeing fighter is last: beating the last fighter clears the way to the goal.
		hero().stats[10] = hero().stats[0];
		Controls.walkTo(trap.getX());
		standAt(trap.getYPos());
		hurtBy("the trap", () -> state(trap) == 1, 300, 20000);
		GameHarness.shot("enemies-trap");

		Controls.walkTo(chase.getX());
		standAt(chase.getYPos());
		hurtBy("the chaser", () -> frame(chase) == 1, 300, 20000);

		Controls.walkTo(turret.getX() - 100);
		standAt(turret.getYPos());
		hurtBy("the turret's shot", () -> state(turret) == 1, 1500, 20000);
		GameHarness.shot("enemies-turret");

		Controls.walkTo(flee.getX() - 150);
		int fleeX = flee.getX();
		GameHarness.waitUntil("the fleeing fighter moving", () -> flee.getX() != fleeX, 15000);
		// It strikes only while the hero is just out of its reach, so he is kept there; its
		// 50% chance of turning to strike is fixed so the wait does not rest on luck.
		Controls.dice(0);
		hurtBy("the fleeing fighter", () -> {
			int dx = flee.getX() - hero().getX();
			int dy = flee.getYPos() - hero().getYPos();
			if (Math.abs(dy) > 12) {
				Controls.hold(dy > 0 ? "down" : "up", 60);
			} else if (Math.abs(dx) > 55 || Math.abs(dx) < 35) {
				Controls.hold((Math.abs(dx) > 55) == (dx > 0) ? "right" : "left", 60);
			}
			return attacking(flee);
		}, 300, 60000);
		beat(flee);
		GameHarness.shot("enemies-beaten");
	}

	private static <T extends SpriteEntity> T first(Class<T> kind) {
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			if (sprite != null && sprite.getClass() == kind) {
				return kind.cast(sprite);
			}
		}
		assertNotNull("level 0 holds a " + kind.getSimpleName(), null);
		return null;
	}

	private static boolean attacking(SpriteEntity enemy) {
		return state(enemy) >= 6 && state(enemy) <= 10;
	}

	private static int frame(SpriteEntity sprite) {
		return ((short[]) Controls.field(sprite, SpriteEntity.class, "animRange"))[0];
	}

	/** Beaten, the enemy is gone: counter 7 rises by one and the hero gains its XP. */
	private static void beat(Hero enemy) {
		short lock = ConfigStore.getValue(7);
		int xp = hero().experience;
		int level = hero().level;
		int hp = Controls.hp(enemy);
		assertTrue(enemy.getClass().getSimpleName() + " beaten", Controls.beat(enemy, 200));
		assertTrue("it was hit", Controls.hp(enemy) < hp);
		assertEquals(lock + 1, ConfigStore.getValue(7));
		assertTrue("its XP went to the hero", hero().experience > xp || hero().level > level);
	}

	private static void standAt(int y) {
		for (int i = 0; i < 30 && Math.abs(hero().getYPos() - y) > 4; i++) {
			Controls.hold(hero().getYPos() < y ? "down" : "up", Math.max(100, Math.abs(hero().getYPos() - y) * 8));
		}
	}

	/**
	 * Waits for the hero to lose HP with the enemy striking (the predicate, polled meanwhile) at
	 * most window ms before; a loss from another hand is passed over.
	 */
	private static void hurtBy(String what, BooleanSupplier striking, long window, long timeout) {
		int[] hp = {hero().stats[10]};
		long[] lastStrike = {-1};
		GameHarness.waitUntil(what + "'s hit", () -> {
			if (striking.getAsBoolean()) {
				lastStrike[0] = System.currentTimeMillis();
			}
			boolean hurt = hero().stats[10] < hp[0];
			hp[0] = hero().stats[10];
			return hurt && lastStrike[0] >= 0 && System.currentTimeMillis() - lastStrike[0] <= window;
		}, timeout);
	}
}
