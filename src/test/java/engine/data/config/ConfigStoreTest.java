/*
 * Checks ConfigStore in two roles: the static variable table read from n.dat and carried through
 * the record store, and an instance that reads a level's script section from a ResourceReader.
 * setUp installs fresh assets before each test.
 */
package engine.data.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.core.ResourceReader;

import com.lm.fm.MidpTestRunner;

import engine.TestAssets;
import engine.TestAssets.Bytes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * n.dat's variables, the kept ones carried through record store DB_ZERO_CONFIG, and a level's
 * script section.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class ConfigStoreTest {
	private TestAssets assets;

	@Before
	public void setUp() {
		assets = TestAssets.install();
	}

	@Test
	public void onlyKeptVariablesComeBackFromTheRecordStore() throws Exception {
		// Three variables: 0 kept, 1 not kept, 2 kept.
		assets.put("/data/n.dat", new Bytes().s(3).s(10).b(1).s(20).b(0).s(30).b(1).bytes());
		ConfigStore.load("/data/n.dat");
		assertEquals(20, ConfigStore.getValue(1));

		ConfigStore.setValue(0, (short) 5);
		// No save has been made yet, so variable 0 keeps the 5 just set.
		ConfigStore.load();
		assertEquals(5, ConfigStore.getValue(0));

		ConfigStore.save();
		for (int i = 0; i < 3; i++) {
			ConfigStore.setValue(i, (short) -1);
		}
		// After save, every variable is overwritten with -1; load brings back only the kept ones,
		// 0 at 5 and 2 at 30, while variable 1 stays -1.
		ConfigStore.load();

		assertEquals(5, ConfigStore.getValue(0));
		assertEquals(-1, ConfigStore.getValue(1));
		assertEquals(30, ConfigStore.getValue(2));
	}

	@Test
	public void scriptSectionReadsTriggersCommandsArgumentsAndTexts() throws Exception {
		Bytes level = new Bytes().s(2);
		// Trigger 0 with value 0 and two commands: command 0 with args 1, 2, 40 and text "Hi",
		// then command 6 with args 12, 1 and an empty text.
		level.b(0).s(0).s(2).b(0).b(3).s(1, 2, 40).utf("Hi").b(6).b(2).s(12, 1).utf("");
		// Trigger 1 with value 480 and one command, 7, whose only arg is 3.
		level.b(1).s(480).s(1).b(7).b(1).s(3).utf("");
		// What follows the section in the level file (the level data) must stay unread.
		level.l(0x0123456789ABCDEFL);
		assets.put("/res/levels/2.level", level.bytes());
		ResourceReader reader = new ResourceReader("/res/levels/2.level");
		ConfigStore scripts = new ConfigStore();

		scripts.load(reader);

		assertArrayEquals(new byte[] {0, 1}, scripts.triggers);
		assertArrayEquals(new short[] {0, 480}, scripts.triggerValues);
		assertArrayEquals(new byte[] {0, 6}, scripts.commands[0]);
		assertArrayEquals(new short[] {1, 2, 40}, scripts.args[0][0]);
		assertArrayEquals(new short[] {12, 1}, scripts.args[0][1]);
		assertArrayEquals(new String[] {"Hi", ""}, scripts.texts[0]);
		assertArrayEquals(new short[] {3}, scripts.args[1][0]);
		assertEquals(7, scripts.commands[1][0]);
		// The reader stops right after the section, so the long written after it reads back whole.
		assertEquals(0x0123456789ABCDEFL, reader.readLong());
	}
}
