/*
 * Drives PlayerData's static progress through win, which makes GameCanvas.game a Level and calls
 * prepare, and through recordResult, then writes it to record DB_ZERO_LEVEL and reads it back.
 * setUp resets PlayerData so each test starts with no progress.
 */
package engine.data.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.RecordStoreUtil;

import com.lm.fm.MidpTestRunner;

import engine.GameCanvas;
import engine.TestAssets;
import engine.data.Level;
import engine.support.SaveManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Stage progress: a won level opens the next, a stage's stars are its levels' best scores, and the
 * whole of it goes through record DB_ZERO_LEVEL.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class PlayerDataTest {

	@Before
	public void setUp() {
		TestAssets.install();
		PlayerData.reset();
	}

	private static void win(int level) {
		GameCanvas.game = new Level(level);
		PlayerData.prepare();
	}

	@Test
	public void aWonLevelOpensTheNextButNeither61Nor66OpensMore() {
		// Winning 3 after 5 keeps level 6 open; 7 stays locked.
		win(5);
		win(3);
		assertTrue(PlayerData.isUnlocked(6));
		assertFalse(PlayerData.isUnlocked(7));
		assertTrue(PlayerData.isStageUnlocked(0, 1));
		assertFalse(PlayerData.isStageUnlocked(0, 2));

		// Level 61 is opened by hand, and winning it still leaves 62 locked.
		PlayerData.unlockStage(61);
		win(61);
		assertFalse(PlayerData.isUnlocked(62));
		PlayerData.unlockStage(62);
		assertTrue(PlayerData.isStageUnlocked(4, 0));

		PlayerData.unlockStage(66);
		win(66);
		// Winning 66 opens nothing past it.
		assertEquals(66, PlayerData.getMaxLevel());
	}

	@Test
	public void starsAreTheMeanOfTheStagesBestScoresAndWinsAreCountedPerLevel() {
		// Chapter 1, stage 2 holds levels 23 to 25, stored at indices 21 to 23.
		PlayerData.recordResult(21, 90);
		PlayerData.recordResult(21, 60);
		PlayerData.recordResult(22, 60);
		// The hidden chapter's stage 1 is level 63, stored at its own index.
		PlayerData.recordResult(63, 80);

		// Best scores of stage 2's three levels are 90, 60 and 0, so its stars are (90 + 60 + 0) /
		// 3 = 50; index 21 was won twice, so level 23 counts 2 clears.
		assertEquals(50, PlayerData.getStars(1, 2));
		assertEquals(2, PlayerData.getClearCount(23));
		assertEquals(0, PlayerData.getClearCount(25));
		// The hidden chapter's stage takes its one score of 80 whole.
		assertEquals(80, PlayerData.getStars(4, 1));
		assertEquals(1, PlayerData.getClearCount(63));
	}

	@Test
	public void progressComesBackFromTheLevelRecord() throws Exception {
		PlayerData.recordResult(0, 70);
		PlayerData.recordResult(66, 40);
		PlayerData.starTotal = 12;
		PlayerData.unlockNext();
		// persist also writes a level save, which hasLevelSave reports after the reload.
		PlayerData.clearProgress();
		GameCanvas.game = new Level(10);
		PlayerData.persist();
		PlayerData.reset();

		byte[] record = RecordStoreUtil.loadRecord("DB_ZERO_LEVEL");
		PlayerData.load(new DataInputStream(new ByteArrayInputStream(record)));

		assertTrue(SaveManager.hasLevelSave());
		// 2 + 1 + 2 + 4 header bytes and 4 bytes for each of 67 levels: 277 bytes.
		assertEquals(2 + 1 + 2 + 4 + 67 * 4, record.length);
		assertEquals(11, PlayerData.getMaxLevel());
		assertTrue(PlayerData.cleared);
		assertEquals(1, PlayerData.getClearedTotal());
		assertEquals(12, PlayerData.starTotal);
		// Only index 0 scored in stage 0, so its stars are 70 / 3 = 23 by integer division.
		assertEquals(70 / 3, PlayerData.getStars(0, 0));
		assertEquals(1, PlayerData.getClearCount(2));
		// Index 66 is stored as chapter 4, stage 4.
		assertEquals(40, PlayerData.getStars(4, 4));
	}
}
