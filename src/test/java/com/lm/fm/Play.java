package com.lm.fm;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command: `mvn -q test -Dtest=Play -Dsteps="..."` starts the game and plays the steps
 * (GameHarness.run); shots go to target/screens/NAME.png. Not part of the normal test run.
 */
@RunWith(MidpTestRunner.class)
public class Play {

	@Test
	public void play() {
		GameHarness.start();
		GameHarness.run(System.getProperty("steps", "shot splash; screen BattleScreen; wait 1000; shot title"));
	}
}
