package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.Controls.hero;
import static play.Controls.state;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.fight.auto.AutoBattleController;
import engine.data.skill.SkillBar;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The hero's controls in level 0: he walks with the arrow keys and with the touch pad's
 * disc (both axes), attacks with fire and with the corner button, and releases skills from the
 * HUD's skill buttons, from the second page after the page button, and from the number keys.
 */
@RunWith(MidpTestRunner.class)
public class PlayControlsGameTest {

	@Test
	public void walksAttacksAndReleasesSkills() {
		Controls.newGame();
		AutoBattleController hero = hero();

		int x = hero.getX();
		Controls.hold("right", 500);
		assertTrue("right key", hero.getX() > x);
		x = hero.getX();
		Controls.hold("left", 500);
		assertTrue("left key", hero.getX() < x);

		x = hero.getX();
		Controls.touch(110, 250, 500);
		assertTrue("disc right of its centre", hero.getX() > x);
		x = hero.getX();
		Controls.touch(20, 250, 500);
		assertTrue("disc left of its centre", hero.getX() < x);
		int y = hero.getYPos();
		Controls.touch(64, 300, 400);
		assertTrue("disc below its centre", hero.getYPos() > y);
		y = hero.getYPos();
		Controls.touch(64, 200, 400);
		assertTrue("disc above its centre", hero.getYPos() < y);
		// Once the finger is off the disc, the keys walk the way they point again.
		x = hero.getX();
		Controls.hold("left", 400);
		assertTrue("left key after the disc", hero.getX() < x);
		GameHarness.shot("play-walked");

		GameHarness.waitUntil("the hero standing", () -> state(hero) == 3, 3000);
		GameHarness.tap(490, 300);
		GameHarness.waitUntil("an attack from the corner button", () -> state(hero) >= 6 && state(hero) <= 10, 2000);
		GameHarness.waitUntil("the hero standing", () -> state(hero) == 3, 3000);
		GameHarness.key("fire");
		GameHarness.waitUntil("an attack from fire", () -> state(hero) >= 6 && state(hero) <= 10, 2000);
		GameHarness.shot("play-attack");
		GameHarness.waitUntil("the hero standing", () -> state(hero) == 3, 3000);

		SkillBar skills = hero.skillBar;
		hero.stats[11] = hero.stats[1];
		GameHarness.tapCell(8, 25);
		GameHarness.waitUntil("the first HUD skill", () -> state(hero) == skills.getSkill(0, 0) + 11, 2000);
		assertTrue(skills.isCoolingDown(0));
		assertTrue("the skill costs mana", hero.stats[11] < hero.stats[1]);
		GameHarness.shot("play-skill");

		GameHarness.tapCell(8, 30);
		assertEquals(1, skills.getPage());
		hero.stats[11] = hero.stats[1];
		GameHarness.tapCell(8, 25);
		GameHarness.waitUntil("the first skill of page 1", () -> state(hero) == skills.getSkill(1, 0) + 11, 2000);
		assertTrue("page 1 slot 0 cools down at index 5", skills.isCoolingDown(5));
		GameHarness.tapCell(8, 30);
		assertEquals(0, skills.getPage());

		// Key 3 is the quick skill of page 0's slot 1.
		GameHarness.waitUntil("the hero standing", () -> state(hero) == 3, 3000);
		hero.stats[11] = hero.stats[1];
		GameHarness.key("3");
		GameHarness.waitUntil("the quick skill", () -> state(hero) == skills.getSkill(0, 1) / 3 + 11, 2000);
		assertTrue(skills.isCoolingDown(1));
	}
}
