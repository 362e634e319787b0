package menus;

import static org.junit.Assert.assertEquals;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.ui.scene.StageScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * With a saved game the intro leads to the stage select; a chapter tap and a stage tapped
 * twice enter that stage.
 */
@RunWith(MidpTestRunner.class)
public class ContinueGameTest {

	@Test
	public void chapterAndStageTapsEnterTheStage() {
		Menus.seedSave(5, false);
		Menus.stageSelect();
		GameHarness.tapCell(6, 5);
		GameHarness.tapCell(6, 4);
		GameHarness.pause(300);
		GameHarness.shot("menus-continue-stage-select");
		GameHarness.tapCell(6, 10);
		GameHarness.pause(300);
		GameHarness.tapCell(6, 10);
		GameHarness.waitFor(StageScene.class);
		assertEquals(5, GameCanvas.game.levelNumber);
		GameHarness.pause(1000);
		GameHarness.shot("menus-continue-level-5");
	}
}
