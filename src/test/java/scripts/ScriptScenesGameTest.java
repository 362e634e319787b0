/*
 * Plays a new game through LevelZero's stops in order: shotAndPass pauses for the scene to settle,
 * shoots it and passes that stop, while asserts between the calls check config values, the waiting
 * fighter's flag and the hero's x. The task-list stop is handled by hand, so the hero's x can be
 * taken between accepting the task and walking right; LevelZero.at(REWARD) then puts the stop
 * counter back in step.
 */
package scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.config.ConfigStore;
import engine.data.sprite.actor.Hero;
import engine.sprite.SpriteEntity;
import engine.ui.scene.StageScene;
import engine.ui.scene.TaskScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A new game meets every scene level 0's scripts open, in their order, and play goes on after
 * each script: the hero walks. Each scene is shot to target/screens/scripts-*.png.
 */
@RunWith(MidpTestRunner.class)
public class ScriptScenesGameTest {

	@Test
	public void eachCommandOpensItsSceneAndPlayGoesOnAfterEachScript() {
		LevelZero.reach(LevelZero.DIALOGUE);
		assertEquals(1, ConfigStore.getValue(38));
		shotAndPass("1-dialogue");
		shotAndPass("2-narration");
		shotAndPass("3-choice");
		// Checked once the choice is passed, by which time script 0's spawn command has run.
		assertTrue("the spawn woke the waiting fighter", triggeredFighter().getFlagSet().has(8));
		shotAndPass("4-pan");
		shotAndPass("5-after-pan");
		GameHarness.shot("scripts-6-tasks");
		LevelZero.acceptFirstTask();
		int x = GameCanvas.game.focus.getX();
		GameHarness.pause(600);
		GameHarness.shot("scripts-7-play");
		// Walking right past script 1's trigger x is what opens the reward screen.
		LevelZero.walkRightUntil(TaskScreen.class);
		assertTrue("the hero walked to the trigger", GameCanvas.game.focus.getX() > x);
		LevelZero.at(LevelZero.REWARD);
		// Script 1's set-value command has run by the time its reward shows.
		assertEquals(1, ConfigStore.getValue(41));
		shotAndPass("8-reward");
		shotAndPass("9-shop");
		GameHarness.waitFor(StageScene.class);
		x = GameCanvas.game.focus.getX();
		GameHarness.key("right", 500);
		assertTrue("the hero walks on", GameCanvas.game.focus.getX() > x);
		GameHarness.pause(600);
		GameHarness.shot("scripts-10-play");
	}

	private static void shotAndPass(String name) {
		GameHarness.pause(600);
		GameHarness.shot("scripts-" + name);
		LevelZero.pass();
	}

	/** The level 0 fighter that waits for trigger 1. */
	private static SpriteEntity triggeredFighter() {
		for (SpriteEntity sprite : GameCanvas.game.sprites) {
			if (sprite instanceof Hero && ((Hero) sprite).matchesTrigger(1)) {
				return sprite;
			}
		}
		// Without this, the flag check above would have no sprite to test.
		throw new AssertionError("no fighter waits for trigger 1");
	}
}
