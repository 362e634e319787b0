package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.data.UiLayout;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.PanelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The stage select's rules (PlayerData): it opens on the chapter of the furthest level; a stage
 * button is open when its first level is reached; each button's stars come from the mean best
 * score of its three levels (an empty star per missing grade); the hidden chapter and the levels
 * not reached stay closed; back leads to the title.
 */
@RunWith(MidpTestRunner.class)
public class StageSelectRulesGameTest {
	private final UiLayout ui = UiLayout.getInstance();

	@Test
	public void unlocksStarsAndRefusals() {
		// Furthest level 20 (chapter 1, stage 1); chapter 0's stages score 90, 70, 30, 0 and 33.
		Menus.seedSave(20, false, 2, 100, 3, 90, 4, 80, 5, 70, 6, 70, 7, 70, 8, 30, 9, 30, 10, 30, 14, 100);
		Menus.stageSelect();
		GameHarness.pause(300);
		assertTrue(ui.isVisible(6, 5));
		assertOpen(true, true, false, false, false);
		GameHarness.shot("menus-stage-select-chapter-1");

		GameHarness.tapCell(6, 4);
		GameHarness.pause(300);
		assertTrue(ui.isVisible(6, 4) && !ui.isVisible(6, 5));
		assertOpen(true, true, true, true, true);
		// Empty stars: none for 90, one for 70, two for 30 and 33, three for an unwon stage.
		int[] empty = {0, 1, 2, 3, 2};
		for (int stage = 0; stage < 5; stage++) {
			for (int i = 0; i < 3; i++) {
				assertEquals("stage " + stage + " star " + i, i >= 3 - empty[stage], ui.isVisible(6, 16 + stage * 3 + i));
			}
		}
		GameHarness.shot("menus-stage-select-stars");

		Menus.noBanner();
		GameHarness.tapCell(6, 8);
		assertEquals("\u9690\u85cf\u5173\u5361\u9700\u8981\u901a\u5173\u624d\u80fd\u8fdb\u5165\u5546\u5e97\u8d2d\u4e70\u89e3\u9501", Menus.banner());
		assertTrue(ui.isVisible(6, 4));

		GameHarness.tapCell(6, 5);
		Menus.noBanner();
		GameHarness.tapCell(6, 11);
		GameHarness.tapCell(6, 11);
		assertEquals("\u5173\u5361\u5c1a\u672a\u5f00\u542f", Menus.banner());
		assertTrue(GameHarness.screen() instanceof PanelScreen);

		GameHarness.tapCell(6, 3);
		GameHarness.waitFor(BattleScreen.class);
	}

	private void assertOpen(boolean... open) {
		GameHarness.pause(200);
		for (int stage = 0; stage < 5; stage++) {
			assertEquals("stage " + stage, open[stage], ui.isVisible(6, 9 + stage));
		}
	}
}
