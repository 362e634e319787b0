package menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.data.UiLayout;
import engine.ui.scene.BattleScene;
import engine.ui.scene.BattleScreen;
import engine.util.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The settings tab switches music and sound off and on in SoundManager (its toggles show
 * the state), opens the stage select inside the game and closes it, and quits to the title.
 */
@RunWith(MidpTestRunner.class)
public class SettingsGameTest {

	@Test
	public void musicSoundStageSelectAndQuit() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		Menus.pauseMenu(5);
		UiLayout ui = UiLayout.getInstance();

		GameHarness.tapCell(19, 6);
		GameHarness.tapCell(19, 8);
		GameHarness.pause(300);
		assertFalse(SoundManager.isMusicEnabled());
		assertFalse(SoundManager.isSoundEnabled());
		assertTrue(ui.isVisible(19, 6) && !ui.isVisible(19, 5));
		assertTrue(ui.isVisible(19, 8) && !ui.isVisible(19, 7));
		GameHarness.shot("menus-settings-off");
		GameHarness.tapCell(19, 5);
		GameHarness.tapCell(19, 7);
		GameHarness.pause(300);
		assertTrue(SoundManager.isMusicEnabled());
		assertTrue(SoundManager.isSoundEnabled());
		assertTrue(ui.isVisible(19, 5) && !ui.isVisible(19, 6));
		assertTrue(ui.isVisible(19, 7) && !ui.isVisible(19, 8));

		GameHarness.tapCell(19, 9);
		GameHarness.tapCell(19, 9);
		GameHarness.pause(300);
		GameHarness.shot("menus-settings-stage-select");
		// Inside the stage select the tabs do not switch.
		GameHarness.tapCell(0, 2);
		GameHarness.pause(200);
		assertTrue(ui.isVisible(0, 5));
		GameHarness.tapCell(6, 3);
		GameHarness.pause(300);
		assertTrue(GameHarness.screen() instanceof BattleScene);
		GameHarness.tapCell(19, 10);
		GameHarness.tapCell(19, 10);
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.pause(500);
		GameHarness.shot("menus-settings-quit-title");
	}
}
