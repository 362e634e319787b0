package engine.particle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.core.Point;
import app.core.ResourceReader;

import com.lm.fm.MidpTestRunner;

import engine.TestAssets;
import engine.TestAssets.Bytes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Particles of ParticleTable's rows: one spawned at a point has no owner, and neither have the
 * children its animation spawns (event 9).
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class ProjectileTest {

	@Test
	public void aChildOfAParticleWithNoOwnerStartsWhereItsParentIsUnmirrored() throws Exception {
		TestAssets.install().put("/data/p.dat", new Bytes().s(1, 1).raw(new byte[14 * 2]).bytes());
		ParticleTable.load(new ResourceReader("/data/p.dat"));
		Projectile parent = new Projectile((short) 0, new Point(5, 6), (short) 0);

		Projectile child = new Projectile((short) 0, parent, (short) 0);

		assertSame(parent.getPosition(), child.getPosition());
		assertFalse(child.flags.has(64));
	}
}
