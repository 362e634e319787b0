package engine.data.sprite.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lm.fm.MidpTestRunner;

import engine.TestArena;
import engine.data.GameData;
import engine.data.config.ConfigStore;
import engine.fight.auto.AutoBattleController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Hit, dodge and damage between the hero and an enemy on the hit frame of their first attack
 * (state 6). A sprite in state n plays action n - 3: 21 dodge, 22 hit, 26 death. Random draws are
 * fixed, so a roll of v lands when v % 100 is below the chance, and the damage shift is v % 10 - 5.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class CombatTest {

	@After
	public void tearDown() throws Exception {
		TestArena.freeRandom();
	}

	private static void enemyAttacks(Hero enemy, AutoBattleController hero, int roll) throws Exception {
		TestArena.fixRandom(roll);
		hero.setStartFrame((short) 3);
		enemy.setStartFrame((short) 6);
		enemy.update();
	}

	private static void heroAttacks(AutoBattleController hero, Hero enemy, int roll) throws Exception {
		TestArena.fixRandom(roll);
		enemy.setStartFrame((short) 3);
		hero.setStartFrame((short) 6);
		hero.update();
	}

	@Test
	public void anEnemyLandsAtFiftyPlusAFifthOfItsCritLessTheHerosDodgeNeverBelowTwenty() throws Exception {
		TestArena arena = new TestArena();
		AutoBattleController hero = arena.hero;
		hero.stats[0] = hero.stats[10] = 100;
		hero.stats[8] = 10;
		hero.stats[14] = 5;
		Hero enemy = arena.enemy(50, 25, 0, 30, 0, 0);

		enemyAttacks(enemy, hero, 49);
		assertEquals(100 - (30 - 10 + 4), hero.stats[10]);
		assertEquals(22 - 3, hero.getTileIndex());

		enemyAttacks(enemy, hero, 50);
		assertEquals(76, hero.stats[10]);
		assertEquals(21 - 3, hero.getTileIndex());

		// Defense above attack still costs 1 HP; a dodge of 100 leaves the floor of 20.
		hero.stats[8] = 100;
		hero.stats[14] = 100;
		enemyAttacks(enemy, hero, 20);
		assertEquals(21 - 3, hero.getTileIndex());
		enemyAttacks(enemy, hero, 19);
		assertEquals(75, hero.stats[10]);

		// In auto mode the hit lands without costing HP.
		hero.autoMode = true;
		enemyAttacks(enemy, hero, 19);
		assertEquals(75, hero.stats[10]);
		assertEquals(22 - 3, hero.getTileIndex());

		hero.autoMode = false;
		hero.stats[10] = 1;
		enemyAttacks(enemy, hero, 19);
		assertEquals(26 - 3, hero.getTileIndex());
		assertFalse(hero.canAct());
	}

	@Test
	public void aHerosFirstLevelGivesItsWholeGrowthAndEachLaterLevelTheGain() throws Exception {
		AutoBattleController hero = new TestArena().hero;
		// Growth: HP 100 a level; strength 2 a level plus 1, which adds as much to attack.
		GameData.growthTable[0][0][2] = 10000;
		GameData.growthTable[0][2] = new short[] {0, 0, 200, 100};
		hero.level = 0;

		hero.advanceStage();
		assertEquals(100, hero.stats[0]);
		assertEquals(3, hero.stats[6]);
		hero.advanceStage();
		assertEquals(200, hero.stats[10]);
		assertEquals(5, hero.stats[6]);
	}

	@Test
	public void theHerosHitsCostTheEnemyAttackLessDefenseAndItsDeathPaysCounter7AndXp() throws Exception {
		TestArena arena = new TestArena();
		AutoBattleController hero = arena.hero;
		hero.stats[6] = 30;
		hero.stats[1] = 10;
		hero.stats[9] = 100;
		// A dodge of 25 points takes 5 off the hero's hit of 50.
		Hero enemy = arena.enemy(38, 0, 25, 0, 10, 7);
		ConfigStore.setValue(7, (short) 0);

		heroAttacks(hero, enemy, 44);
		assertEquals(38 - (30 - 10 - 1), enemy.hp);
		assertEquals(22 - 3, enemy.getTileIndex());
		assertEquals(1, hero.stats[11]);

		heroAttacks(hero, enemy, 45);
		assertEquals(19, enemy.hp);
		assertEquals(21 - 3, enemy.getTileIndex());
		assertEquals(1, hero.stats[11]);

		heroAttacks(hero, enemy, 44);
		assertEquals(0, enemy.hp);
		assertEquals(26 - 3, enemy.getTileIndex());
		assertFalse(enemy.canAct());

		// The death animation plays out, then the enemy leaves play.
		enemy.update();
		enemy.update();
		assertTrue(enemy.getFlagSet().has(8192));
		assertEquals(1, ConfigStore.getValue(7));
		assertEquals(7, hero.experience);
	}
}
