/*
 * Checks the skill panel against SkillBar with a level-5 save and stage 5 running. Among ids 0..9
 * the test picks the first unlocked skill not already in slot (0,0) and the first locked skill
 * above id 4. It then assigns the unlocked skill to slot (0,0), clears that slot to -1, and opens
 * the locked skill's offer. The offer must set MainActivity.stage to the skill's id, and closing
 * it must leave the skill locked.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.data.skill.SkillBar;
import engine.screen.BaseScreen;
import engine.ui.scene.BattleScene;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The skill panel puts an unlocked skill into the picked slot and clears a slot; a locked
 * skill past the first five shows its paid unlock offer.
 */
@RunWith(MidpTestRunner.class)
public class SkillPanelGameTest {

	@Test
	public void assignClearAndLockedSkillOffer() {
		Menus.seedSave(5, false);
		Menus.play(1, 5);
		SkillBar bar = GameCanvas.game.focus.skillBar;
		short skill = -1;
		short locked = -1;
		for (short id = 0; id < 10; id++) {
			// The skill == -1 test keeps the first match; skipping the skill already in slot (0,0)
			// makes the assignment an observable change.
			if (bar.isUnlocked(id) && bar.getSkill(0, 0) != id && skill == -1) {
				skill = id;
			}
			if (!bar.isUnlocked(id) && id > 4 && locked == -1) {
				locked = id;
			}
		}
		assertTrue("an unlocked skill outside slot 0", skill != -1);
		assertTrue("a locked skill past id 4", locked != -1);

		Menus.pauseMenu(3);
		GameHarness.tapCell(2, 6);
		// A skill's cell is 16 plus its id, e.g. id 3 is cell 19; two taps select it and then
		// place it.
		GameHarness.tapCell(2, 16 + skill);
		GameHarness.tapCell(2, 16 + skill);
		GameHarness.pause(300);
		assertEquals(skill, bar.getSkill(0, 0));
		// Slot index maps to (slot / 5, slot % 5), e.g. slot 7 is row 1, column 2; the skill must
		// appear nowhere but slot 0.
		for (int slot = 1; slot < 10; slot++) {
			assertTrue(bar.getSkill(slot / 5, slot % 5) != skill);
		}
		GameHarness.shot("menus-skills-assigned");

		GameHarness.tapCell(2, 26);
		GameHarness.tapCell(2, 26);
		GameHarness.pause(300);
		assertEquals(-1, bar.getSkill(0, 0));
		GameHarness.shot("menus-skills-cleared");

		GameHarness.tapCell(2, 16 + locked);
		GameHarness.tapCell(2, 16 + locked);
		GameHarness.pause(300);
		assertTrue(BaseScreen.menuOpen);
		assertEquals(locked, MainActivity.stage);
		GameHarness.shot("menus-skills-unlock-offer");
		// Cell 29/4 closes the offer without buying.
		GameHarness.tapCell(29, 4);
		GameHarness.pause(300);
		assertFalse(BaseScreen.menuOpen);
		assertFalse(bar.isUnlocked(locked));
		assertTrue(GameHarness.screen() instanceof BattleScene);
	}
}
