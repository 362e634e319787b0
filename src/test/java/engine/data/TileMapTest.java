package engine.data;

import static engine.TestAssets.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.Point;
import app.core.ResourceReader;

import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.TestAssets;
import engine.TestAssets.Bytes;
import engine.data.anim.Atom;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A level's map (TileMap.read) drawn through the tile styles of config.mi / config.bi
 * (LayerRenderer.load), with only the map atoms its layers show read from config.atoms.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class TileMapTest {

	@Test
	public void layersDrawTheModulesOfTheirStyleAndLoadOnlyTheAtomsTheyShow() throws Exception {
		TestAssets assets = TestAssets.install();
		// 3 x 1 tiles of 16 px, layer A in style 1, layer B in style 0; the last tile is blocked.
		assets.put("/res/levels/1.level", new Bytes().s(3, 1).b(16, 16, 1, 0).b(1, 0, 1).b(0, 2, 0).b(0, 0, 1).bytes());
		// config.mi: style 0 would draw atom 0; style 1 draws nothing for 0 and atom 1 module 0 for 1.
		assets.put("/res/maps/config.mi", new Bytes().s(2).s(0, 0, 0, 0).s(2).s(-1, 0, 1, 0).bytes());
		// config.bi, style 0: value 1 would draw atom 2, value 2 draws atom 1 module 1.
		assets.put("/res/maps/config.bi", new Bytes().s(3).s(-1, 0, 2, 0, 1, 1).bytes());
		byte[] unused = new Bytes().utf("none").s(0).bytes();
		byte[] tiles = new Bytes().utf("tiles").s(2).s(0, 0, 1, 1, 1, 0, 1, 1).bytes();
		int end0 = unused.length, end1 = end0 + tiles.length, end2 = end1 + unused.length;
		assets.put("/res/maps/config.atoms", new Bytes().i(0, end0, end1, end2).raw(unused).raw(tiles).raw(unused).bytes());
		assets.put("/data/tiles.png", TestAssets.png(2, 1, 0xFFFF0000, 0xFF0000FF));
		GameResources.getInstance().tileAtomCount = 3;
		TileMap.tileDefs = new Atom[3];
		TileMap.flags = null;
		GameCanvas.game = new Level(0);
		TileMap map = new TileMap();

		map.read(new ResourceReader("/res/levels/1.level"));
		map.load();

		assertNull(TileMap.tileDefs[0]);
		assertNotNull(TileMap.tileDefs[1]);
		assertNull(TileMap.tileDefs[2]);
		assertTrue(map.isBlocked(40, 5));
		assertFalse(map.isBlocked(20, 5));

		Image screen = Image.createImage(48, 16);
		TileMap.scrolling = false;
		TileMap.dirtyAll = true;
		map.draw(TestAssets.painter(screen), 0, 0);

		assertEquals(0xFF0000, rgb(screen, 0, 0));
		assertEquals(0x0000FF, rgb(screen, 16, 0));
		assertEquals(0xFF0000, rgb(screen, 32, 0));
		assertEquals(0xFFFFFF, rgb(screen, 1, 0));
	}

	@Test
	public void aScrollingMapOneScreenWideScrolls() throws Exception {
		TestAssets assets = TestAssets.install();
		// 32 tiles of 16 px: exactly the 512 px view.
		assets.put("/res/levels/1.level", new Bytes().s(32, 1).b(16, 16, 0, 0).raw(new byte[3 * 32]).bytes());
		assets.put("/res/maps/config.mi", new Bytes().s(1).s(-1, 0).bytes());
		assets.put("/res/maps/config.bi", new Bytes().s(1).s(-1, 0).bytes());
		assets.put("/res/maps/config.atoms", new Bytes().i(0).bytes());
		GameResources.getInstance().tileAtomCount = 0;
		TileMap.flags = null;
		GameCanvas.game = new Level(0);
		TileMap map = new TileMap();
		map.read(new ResourceReader("/res/levels/1.level"));
		map.load();
		TileMap.scrolling = true;
		TileMap.screenWidth = 512;
		TileMap.screenHeight = 320;

		map.scrollTo(new Point(0, 0), true);
		map.scrollTo(new Point(16, 0), false);
	}
}
