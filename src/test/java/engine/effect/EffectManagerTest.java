/*
 * Checks that a blink started on the EffectManager singleton blocks input for a Trap, whether
 * allowsInput is called on the manager or through an EffectBase reference, while a Hero is still
 * allowed.
 */
package engine.effect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lm.fm.MidpTestRunner;

import engine.data.sprite.actor.Hero;
import engine.data.sprite.actor.Trap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The effect manager asks each of its effects, whatever the static type of the sprite asked for.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class EffectManagerTest {

	@Test
	public void aBlinkBlocksASpriteAskedForAsASpriteOrThroughTheBaseType() {
		EffectManager manager = EffectManager.getInstance();
		EffectBase base = manager;
		// The singleton is reset before and after, so no blink carries into other tests.
		manager.reset();
		manager.startBlink(10, 0, 0);

		assertFalse(manager.allowsInput(new Trap()));
		assertFalse(base.allowsInput(new Trap()));
		assertTrue(manager.allowsInput(new Hero()));
		manager.reset();
	}
}
