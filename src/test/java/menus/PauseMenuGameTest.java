package menus;

import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.data.UiLayout;
import engine.ui.scene.BattleScene;
import engine.ui.scene.StageScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pause menu opens from the play screen's corner, the HUD's two menu buttons and the
 * two soft keys; its tabs switch panels, and each panel's back button returns to play.
 */
@RunWith(MidpTestRunner.class)
public class PauseMenuGameTest {

	@Test
	public void opensFromPlaySwitchesTabsAndGoesBack() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);

		Menus.pauseMenu(2);
		assertTrue(UiLayout.getInstance().isVisible(0, 2));
		GameHarness.shot("menus-pause-attributes");
		String[] names = {null, null, null, "skills", "shop", "settings"};
		for (int tab = 3; tab <= 5; tab++) {
			GameHarness.tapCell(0, tab);
			GameHarness.pause(300);
			assertTrue("tab " + tab, UiLayout.getInstance().isVisible(0, tab));
			GameHarness.shot("menus-pause-" + names[tab]);
		}
		GameHarness.tapCell(0, 2);
		GameHarness.pause(300);
		assertTrue(UiLayout.getInstance().isVisible(0, 2));
		GameHarness.tapCell(1, 3);
		GameHarness.waitFor(StageScene.class);

		// HUD 8/23 and the left soft key open the attributes, HUD 8/22 and the right soft key the shop.
		opensTab(() -> GameHarness.tapCell(8, 23), 2, 1, 3);
		opensTab(() -> GameHarness.tapCell(8, 22), 4, 3, 4);
		opensTab(() -> GameHarness.key("soft1"), 2, 1, 3);
		opensTab(() -> GameHarness.key("soft2"), 4, 3, 4);
		GameHarness.pause(500);
		GameHarness.shot("menus-pause-back-to-play");
	}

	/** From play, the press opens the menu on the tab; the back cell (category, cell) returns to play. */
	private static void opensTab(Runnable press, int tab, int backCategory, int backCell) {
		GameHarness.pause(500);
		press.run();
		GameHarness.waitFor(BattleScene.class);
		GameHarness.pause(300);
		assertTrue("tab " + tab, UiLayout.getInstance().isVisible(0, tab));
		GameHarness.tapCell(backCategory, backCell);
		GameHarness.waitFor(StageScene.class);
	}
}
