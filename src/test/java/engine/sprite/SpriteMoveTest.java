package engine.sprite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.core.ResourceReader;

import com.lm.fm.MidpTestRunner;
import com.lm.fm.core.DeviceManager;

import engine.TestArena;
import engine.TestAssets;
import engine.TestAssets.Bytes;
import engine.data.TileMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A move by angle (0 along +x, 90 down the screen) on a free map of 10 x 10 tiles of 16 px.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class SpriteMoveTest {

	@Test
	public void aDownwardStepThatWouldLeaveTheMapIsNotTakenWhateverTheSpeed() throws Exception {
		TestArena arena = new TestArena();
		((TestAssets) DeviceManager.device).put("/map", new Bytes().s(10, 10).b(16, 16, 0, 0).raw(new byte[300]).bytes());
		arena.level.map = new TileMap();
		arena.level.map.read(new ResourceReader("/map"));
		SpriteEntity hero = arena.hero;
		// Type 100 moves without the blocking check.
		hero.attributes[4] = 100;
		hero.setY(150);

		hero.moveByAngle((short) 90, 1, 20);
		assertEquals(150, hero.getPosition().y);
		hero.moveByAngle((short) 90, 1, 5);
		assertEquals(155, hero.getPosition().y);
	}
}
