package engine.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.TestAssets;
import engine.TestAssets.Bytes;
import engine.data.anim.HeroSpec;
import engine.data.config.ConfigStore;
import engine.data.sprite.actor.Hero;

import java.io.EOFException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A level file as Level.reload reads it: the map, the script section and the level data one after
 * another, then the animations and atoms its masks name (e.dat gives the counts and entry types).
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class LevelFileTest {
	private TestAssets assets;
	private byte[] levelFile;
	private GameResources resources;
	private Level level;

	@Before
	public void setUp() throws Exception {
		assets = TestAssets.install();
		assets.put("/data/n.dat", new Bytes().s(13).raw(new byte[13 * 3]).bytes());
		// Slots 0-3, one animation, one map atom, two atoms; entry 0 the player, entry 1 an enemy (type 20).
		assets.put("/data/e.dat", new Bytes().s(0, 0, 0, 0).s(1, 1, 2).b(2).s(0, 0).b(0, 0, 0).s(0, 20).b(0, 0, 0).bytes());
		assets.put("/res/maps/config.mi", new Bytes().s(1).s(-1, 0).bytes());
		assets.put("/res/maps/config.bi", new Bytes().s(1).s(-1, 0).bytes());
		assets.put("/res/maps/config.atoms", new Bytes().i(0, 0).bytes());
		assets.put("/res/animations/0.ani", new Bytes().s(1).b(1, 0, 0, 0).s(0, 1).b(0, 0, 0).s(1).s(0, 0).s(new int[8]).b(0).bytes());
		assets.put("/res/atoms/1.atom", new Bytes().utf("none").s(0).bytes());
		Bytes file = new Bytes().s(2, 1).b(16, 16, 0, 0).b(0, 0, 0, 0, 0, 0);
		file.s(1).b(0).s(0).s(1).b(6).b(2).s(12, 3).utf("");
		// Masks: animation 0, atom 1; slot 6/7 animations 5 and 6; state flags; entries of 17 and 31 shorts.
		file.l(1L).l(2L).s(5, 6).i(0).s(0).s(2).i(0, 34, 96);
		file.s(0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		short[] enemy = new short[31];
		enemy[0] = 1;
		enemy[2] = 2 | 24;
		enemy[3] = 3;
		enemy[8] = 8;
		enemy[30] = 1;
		for (short field : enemy) {
			file.s(field);
		}
		levelFile = file.bytes();
		assets.put("/res/levels/50.level", levelFile);
		ConfigStore.load("/data/n.dat");
		resources = GameResources.getInstance();
		resources.animations = null;
		resources.atoms = null;
		resources.loadConfig("/data/e.dat");
		TileMap.flags = null;
		GameData.growthTable = new short[][][] {new short[10][4]};
		level = new Level(50);
		GameCanvas.game = level;
	}

	@Test
	public void mapScriptsAndLevelDataFollowOneAnotherAndTheMasksLoadTheirFiles() {
		level.reload();

		assertEquals(32, level.map.getPixelWidth());
		assertEquals(6, level.scripts.commands[0][0]);
		assertEquals(3, level.scripts.args[0][0][1]);
		assertEquals(5, level.slot6Animation);
		assertEquals(6, level.slot7Animation);
		assertEquals(7, level.heroData[0][6]);
		assertNull(level.sprites[0]);
		assertTrue(level.sprites[1] instanceof Hero);
		assertEquals(8, level.sprites[1].getX());
		// Counter 7 starts at 1 and each enemy of type 20 or 21 takes one.
		assertEquals(0, ConfigStore.getValue(7));
		assertEquals(1, ConfigStore.getValue(12));
		assertNotNull(resources.animations[0]);
		assertNull(resources.atoms[0]);
		assertNotNull(resources.atoms[1]);
		assertSame(resources.atoms, HeroSpec.atoms);
	}

	@Test
	public void aLevelFileCutShortFailsTheLoad() {
		assets.put("/res/levels/50.level", Arrays.copyOf(levelFile, levelFile.length - 2));
		try {
			level.reload();
			fail("a level without its last entry field loaded");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof EOFException);
		}
	}
}
