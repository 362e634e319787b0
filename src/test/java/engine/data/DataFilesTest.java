/*
 * Builds each data file byte by byte with TestAssets.Bytes, serves it from a fresh TestAssets,
 * runs the game's loader on it and checks where each value lands. What each test checks is the
 * layout: the order in which tables, counts and entries follow one another, and the width each
 * value takes.
 */
package engine.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.core.ResourceReader;

import com.lm.fm.MidpTestRunner;

import engine.TestAssets;
import engine.TestAssets.Bytes;
import engine.data.config.ConfigStore;
import engine.data.item.ItemEntry;
import engine.selection.SlotSelector;
import engine.support.KeyState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The fixed-table files: i.dat (GameData), d.dat (ChoiceMenus) and z.dat (ItemEntry), each laid out
 * as tools/make_assets.py writes it, and the key slots of a1.dat (SlotSelector).
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class DataFilesTest {
	private TestAssets assets;

	@Before
	public void setUp() {
		// A fresh install per test, so only the files this test puts are served.
		assets = TestAssets.install();
	}

	@Test
	public void gameDataReadsItsFifteenTablesInFileOrder() throws Exception {
		// Each table carries its own number, so a table read into the wrong field shows.
		Bytes i = new Bytes().table(new int[] {1, 30, 7}, new int[] {2, 60, 8});
		// One row of seven values; the 2 at index 6 is checked as skillPowerTable[0][6].
		i.table(new int[] {0, 0, 0, 0, 0, 0, 2});
		// The short 2 is read as the count of growth tables that follow: the first becomes
		// growthTable[0] and the second growthTable[1].
		i.s(2).table(new int[] {3, 0, 0, 0}).table(new int[] {0, 0, 0, 0}, new int[] {0, 0, 33, 3000});
		i.table(new int[] {4, -1, -1, -1, -1}, new int[] {-1, -1, 4, -1, -1});
		i.table(new int[] {5, 5});
		i.table(new int[] {6}).table(new int[] {7}).table(new int[] {8}).table(new int[] {9}).table(new int[] {10});
		// Two empty strings before "1305" put it at index 2; each empty string takes only its two
		// length bytes.
		i.texts(new String[] {"11a", "11b"}).texts(new String[] {"12"}).texts(new String[] {"", "", "1305"});
		i.table(new int[] {14}).table(new int[] {15});
		assets.put("/data/i.dat", i.bytes());

		GameData.load("/data/i.dat");

		assertArrayEquals(new short[] {2, 60, 8}, GameData.skills[1]);
		assertEquals(2, GameData.skillPowerTable[0][6]);
		assertEquals(3, GameData.growthTable[0][0][0]);
		assertArrayEquals(new short[] {0, 0, 33, 3000}, GameData.growthTable[1][1]);
		assertEquals(4, GameData.skillLayout[1][2]);
		assertArrayEquals(new short[] {5, 5}, GameData.skillPages);
		assertEquals(6, GameData.items[0][0]);
		assertEquals(7, GameData.heroTable[0][0]);
		assertEquals(8, GameData.startSkills[0][0]);
		assertEquals(9, GameData.itemAttrs[0][0]);
		assertEquals(10, GameData.itemNumbers[0][0]);
		assertEquals("11b", GameData.itemTexts[0][1]);
		assertEquals("12", GameData.itemLabels[0][0]);
		assertEquals("1305", GameData.itemEffects[0][2]);
		assertEquals(14, GameData.typeItems[0][0]);
		assertEquals(15, GameData.typeAllItems[0][0]);
	}

	@Test
	public void aChoiceIsKeptInItsMenusVariable() throws Exception {
		assets.put("/data/n.dat", new Bytes().s(4).raw(new byte[4 * 3]).bytes());
		// Two menus, each a title, a short naming its ConfigStore variable (1, then 3), a row
		// count and the rows.
		assets.put("/data/d.dat", new Bytes().s(2).utf("Go?").s(1).s(2).utf("yes", "no")
				.utf("Which?").s(3).s(3).utf("a", "b", "c").bytes());
		// ConfigStore is loaded first with four entries, enough for variable 3 that the choice is
		// stored in.
		ConfigStore.load("/data/n.dat");
		ChoiceMenus.init();
		ChoiceMenus.load("/data/d.dat");

		// Choice 2 of menu 1 goes into that menu's variable 3; variable 1, which is menu 0's,
		// stays 0.
		ChoiceMenus.setChoice((byte) 1, (byte) 2);

		assertEquals("Which?", ChoiceMenus.getTitle((byte) 1));
		assertArrayEquals(new String[] {"a", "b", "c"}, ChoiceMenus.getRows((byte) 1));
		assertEquals(2, ConfigStore.getValue(3));
		assertEquals(0, ConfigStore.getValue(1));
	}

	@Test
	public void itemEntriesReadIdAndValueOneAfterAnother() throws Exception {
		// z.dat as GameCanvas.loadData reads it: a byte count, then the entries.
		assets.put("/data/z.dat", new Bytes().b(2).s(7, 300, 9, -1).i(0x5A5A5A5A).bytes());
		// After the two entries (7, 300) and (9, -1) comes a trailing int used as a marker.
		ResourceReader reader = new ResourceReader("/data/z.dat");
		// The first byte, 2, is the entry count.
		ItemEntry[] entries = new ItemEntry[reader.readByte()];
		for (int k = 0; k < entries.length; k++) {
			entries[k] = new ItemEntry().read(reader);
		}

		assertEquals(9, entries[1].id);
		assertEquals(-1, entries[1].value);
		assertEquals(300, entries[0].value);
		// Reading the marker right after the loop shows that each entry took exactly four bytes: a
		// short id and a short value.
		assertEquals(0x5A5A5A5A, reader.readInt());
	}

	@Test
	public void aKeySlotsValueJoinsItsHighAndLowBytes() throws Exception {
		// a1.dat: one slot on code 0 (no key pressed), priority 1, no repeat, high 3, timeout 1, low 200.
		assets.put("/data/a1.dat", new Bytes().b(1, 1).i(0).b(1, 0, 3, 1, 200).bytes());
		// reset leaves no key pressed, so the slot's code 0 matches.
		KeyState.reset();

		// 200 is stored as the byte 0xC8; the expected 968 (3 * 256 + 200) shows that the low byte
		// is joined unsigned, not as -56.
		assertEquals(3 * 256 + 200, new SlotSelector("/data/a1.dat").select());
	}
}
