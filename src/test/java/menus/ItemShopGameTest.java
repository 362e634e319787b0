package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.fight.auto.AutoBattleController;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shop tab sells upgrades for gold; each one bought takes its price and is saved, and
 * with too little gold the purchase is refused.
 */
@RunWith(MidpTestRunner.class)
public class ItemShopGameTest {

	@Test
	public void buyUpgradesWithGoldUntilItRunsShort() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		AutoBattleController hero = GameCanvas.game.focus;
		// The gold the tasks of earlier stages would have paid.
		hero.turnCount = 45;
		int maxHp = hero.stats[0];

		Menus.pauseMenu(4);
		GameHarness.tapCell(3, 14);
		GameHarness.tapCell(3, 13);
		GameHarness.tapCell(3, 13);
		GameHarness.pause(300);
		GameHarness.shot("menus-shop-confirm");
		GameHarness.tapCell(25, 2);
		GameHarness.pause(300);
		assertEquals(25, hero.turnCount);
		assertTrue(hero.stats[0] > maxHp);
		assertEquals(25, Menus.savedGold());
		GameHarness.shot("menus-shop-bought");

		// The level-up pack costs 30: refused, nothing taken.
		int level = hero.level;
		Menus.noBanner();
		GameHarness.tapCell(3, 16);
		GameHarness.tapCell(3, 16);
		GameHarness.tapCell(25, 2);
		assertEquals("\u91d1\u5e01\u4e0d\u8db3", Menus.banner());
		GameHarness.shot("menus-shop-refused");
		assertEquals(25, hero.turnCount);
		assertEquals(level, hero.level);
		assertEquals(25, Menus.savedGold());
	}
}
