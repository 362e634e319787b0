package scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.data.GameData;
import engine.data.config.ConfigStore;
import engine.data.sound.Sound;
import engine.data.task.Task;
import engine.screen.BaseScreen;
import engine.ui.scene.ScrollTransitionScene;
import engine.ui.scene.TaskScreen;
import engine.view.Camera;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * What each of level 0's script commands does once its scene is open, played by touch. One game
 * runs through the tests in name order (the order of the scripts); each test first brings it to
 * its own scene.
 */
@RunWith(MidpTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptCommandsGameTest {

	@Test
	public void a_dialogueAdvancesPageByPageAndCloses() {
		BaseScreen dialogue = LevelZero.reach(LevelZero.DIALOGUE);
		LevelZero.waitOpen(9);
		int[] firstPage = LevelZero.pixels(9, 7);
		GameHarness.tap(256, 280);
		GameHarness.waitUntil("the next page", () -> !Arrays.equals(firstPage, LevelZero.pixels(9, 7)));
		assertSame(dialogue, GameHarness.screen());
		LevelZero.closeText();
		LevelZero.at(LevelZero.NARRATION);
	}

	@Test
	public void b_choiceIsKeptInTheMenusVariable() {
		LevelZero.reach(LevelZero.CHOICE);
		LevelZero.waitOpen(12);
		// A first tap highlights the third row, a second one chooses it; d.dat's menu 0 keeps
		// the row in variable 40.
		GameHarness.tapCell(12, 5);
		GameHarness.tapCell(12, 5);
		LevelZero.at(LevelZero.PAN);
		assertEquals(2, ConfigStore.getValue(40));
	}

	@Test
	public void c_panEndsWithTheViewCentredOnItsTarget() {
		ScrollTransitionScene pan = (ScrollTransitionScene) LevelZero.reach(LevelZero.PAN);
		// The narration after the pan holds the camera where the pan left it.
		LevelZero.at(LevelZero.AFTER_PAN);
		assertEquals(pan.targetX - 256, Camera.getInstance().position.x);
		assertEquals(pan.targetY - 160, Camera.getInstance().position.y);
	}

	@Test
	public void d_taskAcceptedThenClaimedChangesItsState() {
		LevelZero.reach(LevelZero.TASKS);
		Task task = Sound.getInstance().groups[0].items[0];
		int gold = GameCanvas.game.focus.turnCount;
		assertEquals(0, task.status);
		LevelZero.acceptFirstTask();
		assertEquals(1, task.status);
		// Past its x, script 1 sets the task's variable and opens its reward.
		LevelZero.walkRightUntil(TaskScreen.class);
		LevelZero.at(LevelZero.REWARD);
		LevelZero.waitOpen(18);
		GameHarness.tapCell(18, 1);
		LevelZero.at(LevelZero.SHOP);
		assertEquals(3, task.status);
		assertEquals(gold + task.gold, GameCanvas.game.focus.turnCount);
	}

	@Test
	public void e_itemBoughtInTheShopTakesItsPrice() {
		LevelZero.reach(LevelZero.SHOP);
		int gold = GameCanvas.game.focus.turnCount;
		short item = GameData.typeItems[0][0];
		// Tab 0 and its first item are highlighted: a tap on the item chooses it, a tap on the
		// quantity panel takes one, a tap on the confirmation buys it.
		GameHarness.tapCell(14, 7);
		GameHarness.tapCell(27, 1);
		LevelZero.waitOpen(25);
		GameHarness.tapCell(25, 2);
		GameHarness.waitUntil("the purchase", () -> GameCanvas.game.focus.turnCount != gold);
		assertEquals(gold - GameData.itemNumbers[item][GameData.PRICE_COL], GameCanvas.game.focus.turnCount);
		LevelZero.pass();
	}
}
