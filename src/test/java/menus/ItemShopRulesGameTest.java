package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.RecordStoreUtil;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.player.PlayerData;
import engine.fight.auto.AutoBattleController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The shop's rules (ItemShop): the six upgrades cost 20, 20, 20, 30, 50 and 100 gold; one gold
 * short is refused with nothing taken; what each gives; the maximum HP sells out after four, the
 * hidden chapter waits for the story's end, and "all skills" stops once they are.
 */
@RunWith(MidpTestRunner.class)
public class ItemShopRulesGameTest {
	private static final String TOO_LITTLE = "\u91d1\u5e01\u4e0d\u8db3";
	private AutoBattleController hero;

	@Test
	public void pricesRefusalsAndWhatEachGives() throws Exception {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		hero = GameCanvas.game.focus;
		Menus.pauseMenu(4);

		// Row 0 starts selected: one tap opens its dialog.
		int maxHp = hero.stats[0];
		buy(13, 19, false);
		buy(13, 20, true);
		assertTrue(hero.stats[0] > maxHp);

		int maxMp = hero.stats[1];
		GameHarness.tapCell(3, 14);
		buy(14, 19, false);
		buy(14, 20, true);
		assertTrue(hero.stats[1] > maxMp);

		long overheat = overheatLimit();
		GameHarness.tapCell(3, 15);
		buy(15, 19, false);
		buy(15, 20, true);
		assertEquals(overheat + 5000, overheatLimit());

		int level = hero.level;
		GameHarness.tapCell(3, 16);
		buy(16, 29, false);
		buy(16, 30, true);
		assertEquals(level + 5, hero.level);

		// The hidden chapter: not before level 61 is won, then for 50, then never again.
		Menus.noBanner();
		GameHarness.tapCell(3, 17);
		GameHarness.tapCell(3, 17);
		assertEquals("\u901a\u5173\u4e4b\u540e\u624d\u80fd\u5f00\u542f\u9690\u85cf\u5173\u5361", Menus.banner());
		PlayerData.cleared = true; // as winning level 61 does (PlayerData.unlockNext)
		buy(17, 49, false);
		buy(17, 50, true);
		assertTrue(PlayerData.isUnlocked(62));
		DataInputStream level62 = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.loadRecord("DB_ZERO_LEVEL")));
		assertTrue(level62.readShort() >= 62);
		Menus.noBanner();
		GameHarness.tapCell(3, 17);
		assertEquals("\u9690\u85cf\u5173\u5361\u5df2\u5f00\u542f", Menus.banner());

		GameHarness.tapCell(3, 18);
		buy(18, 99, false);
		buy(18, 100, true);
		assertTrue(hero.skillBar.isAllUnlocked());
		Menus.noBanner();
		GameHarness.tapCell(3, 18);
		assertEquals("\u5168\u90e8\u6280\u80fd\u5df2\u89e3\u9501", Menus.banner());

		// Maximum HP: four levels in all, then sold out.
		GameHarness.tapCell(3, 13);
		for (int i = 1; i < 4; i++) {
			buy(13, 20, true);
		}
		Menus.noBanner();
		GameHarness.tapCell(3, 13);
		assertEquals("\u5546\u54c1\u5df2\u552e\u5b8c", Menus.banner());
		GameHarness.shot("menus-shop-sold-out");
	}

	/**
	 * With the row selected: taps it for the dialog and buys with the given gold; paid, the price
	 * (all the gold) is taken and saved, else nothing is.
	 */
	private void buy(int row, int gold, boolean enough) {
		hero.turnCount = gold;
		Menus.noBanner();
		GameHarness.tapCell(3, row);
		GameHarness.tapCell(25, 2);
		if (enough) {
			assertFalse(TOO_LITTLE.equals(Menus.banner()));
			assertEquals(0, hero.turnCount);
			assertEquals(0, Menus.savedGold());
		} else {
			assertEquals(TOO_LITTLE, Menus.banner());
			assertEquals(gold, hero.turnCount);
		}
	}

	private long overheatLimit() throws Exception {
		Field field = AutoBattleController.class.getDeclaredField("overheatLimit");
		field.setAccessible(true);
		return field.getLong(hero);
	}
}
