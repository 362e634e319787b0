/*
 * Loads the task tracker Sound from y.dat, with six ConfigStore variables from n.dat, and checks
 * the parsed groups, tasks and sub-tasks and how a task's state follows its variable and its
 * reward. setUp also makes GameCanvas.game a Level whose focus is an AutoBattleController, whose
 * turnCount receives the paid gold.
 */
package engine.data.sound;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.TestAssets;
import engine.TestAssets.Bytes;
import engine.data.Level;
import engine.data.config.ConfigStore;
import engine.data.task.SubTask;
import engine.data.task.Task;
import engine.fight.auto.AutoBattleController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The task tracker read from y.dat: a task is new, then running once accepted, ready to hand in once
 * its ConfigStore variable reaches the target, and done when the reward is paid.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class SoundTest {

	@Before
	public void setUp() throws Exception {
		TestAssets assets = TestAssets.install();
		// Six variables, each a zero short and a zero kept byte.
		assets.put("/data/n.dat", new Bytes().s(6).raw(new byte[6 * 3]).bytes());
		// Two groups: group 0 empty, group 1 with two tasks.
		Bytes y = new Bytes().s(2).s(0).s(2);
		// Name, description (what toString gives), completion text, 150 gold, 5 and 5 for the
		// variable and its target, then two sub-tasks.
		y.utf("Wolves", "Hunt five wolves", "Well done").s(150).s(5).s(5).s(2);
		// Each sub-task is two bytes, a text, a byte and an icon short: the first has icon 4, the
		// second status 2, mode 1 and icon -1.
		y.b(0).b(0).utf("Elder：Wolves!").b(1).s(4).b(2).b(1).utf("Thanks").b(0).s(-1);
		// Herbs pays no gold and has no sub-tasks.
		y.utf("Herbs", "", "").s(0).s(4).s(1).s(0);
		assets.put("/data/y.dat", y.bytes());
		ConfigStore.load("/data/n.dat");
		Sound.getInstance().load("/data/y.dat");
		GameCanvas.game = new Level(2);
		GameCanvas.game.focus = new AutoBattleController();
	}

	@Test
	public void tasksReadInGroupOrderWithTheirTalk() {
		Sound tracker = Sound.getInstance();
		assertEquals(0, tracker.groups[0].size);
		Task task = tracker.groups[1].items[0];
		SubTask talk = task.subTasks[1];

		assertEquals(2, tracker.groups[1].size);
		assertEquals("Herbs", tracker.groups[1].items[1].name);
		assertEquals("Hunt five wolves", task.toString());
		assertEquals("Elder：Wolves!", task.subTasks[0].text);
		assertEquals(4, task.subTasks[0].iconId);
		assertEquals(2, talk.status);
		assertEquals(1, talk.mode);
		assertEquals(-1, talk.iconId);
		assertEquals(0, tracker.groups[1].items[1].subTasks.length);
	}

	@Test
	public void aRunningTaskBecomesReadyAtItsTargetAndPaysItsGold() {
		Sound tracker = Sound.getInstance();
		Task wolves = tracker.groups[1].items[0];
		Task herbs = tracker.groups[1].items[1];
		assertEquals(0, tracker.getState(1));

		Sound.accept(wolves);
		Sound.accept(herbs);
		ConfigStore.setValue(5, (short) 4);
		// Group state: 0 new, 1 running, 2 ready to hand in.
		assertEquals(1, tracker.getState(1));

		ConfigStore.setValue(5, (short) 5);
		assertEquals(2, tracker.getState(1));
		assertEquals(2, wolves.status);
		assertEquals(1, wolves.claimState);
		assertEquals(1, herbs.status);

		GameCanvas.game.focus.turnCount = 20;
		wolves.acknowledge();
		// The reward adds 150 gold: 20 + 150 = 170; the group falls back to running because herbs
		// still runs.
		assertEquals(170, GameCanvas.game.focus.turnCount);
		assertEquals(3, wolves.status);
		assertEquals(1, tracker.getState(1));
	}
}
