package com.lm.kof.dx;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.ui.scene.BattleScreen;
import engine.ui.scene.IntroScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * MainActivity starts the game as a phone does: the splash gives way to the title screen, and
 * the title's start button (UI cell 4/2) opens the intro.
 */
@RunWith(MidpTestRunner.class)
public class StartGameTest {

	@Test
	public void titleScreenThenStartButtonOpensTheIntro() {
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.tapCell(4, 2);
		GameHarness.waitFor(IntroScene.class);
	}
}
