/*
 * Exercises SkillBar through a hero built by TestArena: tryRelease fires the skill on the current
 * page's slot, the bar records each cooldown as an end time in milliseconds, and each firing takes
 * MP from stats[11]. setUp gives the hero 40 in both stats[1] and stats[11]. The last test saves
 * and loads standalone bars to check what survives.
 */
package engine.data.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lm.fm.MidpTestRunner;

import engine.TestArena;
import engine.fight.auto.AutoBattleController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The hero's quick bar: a slot fires the skill of the page shown, cools down at index page * 5 +
 * slot, and costs a share of the MP; overheat frees every skill for a while. A skill fired puts the
 * hero in state skill + 11, which plays action skill + 8.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class SkillBarTest {
	private AutoBattleController hero;
	private SkillBar bar;

	@Before
	public void setUp() throws Exception {
		hero = new TestArena().hero;
		bar = hero.skillBar;
		hero.stats[1] = hero.stats[11] = 40;
	}

	@Test
	public void aSlotFiresThePagesSkillAndCoolsDownItsOwnIndex() {
		// Page 1, slot 2 is skill 1, cooling at index 1 * 5 + 2 = 7.
		bar.setPage((short) 1);
		long before = System.currentTimeMillis();
		hero.tryRelease(2);

		assertEquals(1 + 8, hero.getTileIndex());
		// Cooldown runs 8000 ms; the end time is bracketed by the clock read before and after the
		// release.
		assertTrue(bar.getCooldownEnd(7) >= before + 8000);
		assertTrue(bar.getCooldownEnd(7) <= System.currentTimeMillis() + 8000);
		assertFalse(bar.isCoolingDown(2));
		// Firing costs 40 / 4 = 10 MP.
		assertEquals(40 - 40 / 4, hero.stats[11]);

		// Back to idle, the same slot cannot fire while index 7 cools: no action starts and MP
		// stays 30.
		hero.setStartFrame((short) 3);
		hero.tryRelease(2);
		assertEquals(0, hero.getTileIndex());
		assertEquals(30, hero.stats[11]);

		// On page 0 the same slot is skill 0 and cools at index 2.
		bar.setPage((short) 0);
		hero.tryRelease(2);
		assertEquals(0 + 8, hero.getTileIndex());
		assertTrue(bar.isCoolingDown(2));

		// Below a quarter of the MP nothing fires.
		hero.setStartFrame((short) 3);
		bar.setPage((short) 1);
		// With the cooldown cleared, MP 9 is below the cost of 10, so nothing fires and no
		// cooldown starts.
		bar.setCooldownEnd(7, 0);
		hero.stats[11] = 9;
		hero.tryRelease(2);
		assertEquals(0, hero.getTileIndex());
		assertFalse(bar.isCoolingDown(7));
	}

	@Test
	public void overheatUnlocksAndCoolsEverythingFreeThenPutsTheLocksBack() {
		// Index 7 cools for good, which overheat must ignore.
		bar.setCooldownEnd(7, Long.MAX_VALUE);
		assertTrue(bar.isUnlocked((short) 1));
		assertFalse(bar.isUnlocked((short) 2));

		hero.startOverheat();
		assertTrue(bar.isUnlocked((short) 2));
		assertEquals(1, bar.getPage());
		hero.stats[11] = 0;
		// During overheat the slot fires despite the cooldown and zero MP, and costs nothing.
		hero.tryRelease(2);
		assertEquals(1 + 8, hero.getTileIndex());
		assertEquals(0, hero.stats[11]);

		// Ending overheat relocks skill 2 and returns to page 0.
		hero.endOverheat();
		assertFalse(bar.isUnlocked((short) 2));
		assertTrue(bar.isUnlocked((short) 1));
		assertEquals(0, bar.getPage());
	}

	@Test
	public void saveAndLoadCarryGridLocksPiecesAndEquipmentButNoCooldown() throws Exception {
		short[][] layout = {{-1, -1, 0, -1, -1}, {-1, -1, 1, -1, -1}};
		SkillBar saved = new SkillBar(layout, (short) 2, (short) 3, (short) 2);
		saved.setPage((short) 1);
		saved.setSkill(0, 4, (short) 2);
		saved.unlockSkill((short) 2);
		saved.setCooldownEnd(3, Long.MAX_VALUE);
		saved.setLevel((short) 0, 3);
		// setSlots returns the piece's index, which equip and applyStats then use.
		int piece = saved.setSlots((short) 1, new short[] {5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0});
		saved.equip((byte) 4, (short) 1, (short) piece);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saved.save(new DataOutputStream(bytes));

		SkillBar loaded = new SkillBar(layout, (short) 2, (short) 3, (short) 2);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		loaded.load(in);
		int[] stats = new int[20];
		loaded.getSlot((short) 1).applyStats(piece, stats);

		// load reads exactly the bytes save wrote.
		assertEquals(0, in.available());
		assertEquals(1, loaded.getPage());
		assertEquals(2, loaded.getSkill(0, 4));
		assertTrue(loaded.isUnlocked((short) 2));
		// Cooldowns are not saved, so index 3 comes back idle.
		assertFalse(loaded.isCoolingDown(3));
		assertEquals(4, loaded.findEquipSlot((short) 1, (short) piece));
		assertEquals(5, stats[0]);
	}
}
