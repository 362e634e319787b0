package menus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.core.RecordStoreUtil;

import com.lm.fm.GameHarness;
import com.lm.kof.dx.MainActivity;

import engine.GameCanvas;
import engine.data.player.PlayerData;
import engine.support.SaveManager;
import engine.ui.MessageOverlay;
import engine.ui.scene.BattleScene;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.IntroScene;
import engine.ui.scene.PanelScreen;
import engine.ui.scene.StageScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.robolectric.Robolectric;

/**
 * The ways the menu tests reach their screens, as a player does: the title, the intro, the stage
 * select of a saved game, a stage, the pause menu.
 */
final class Menus {
	private Menus() {
	}

	/**
	 * Before the start: the records an earlier run left, a stage progress up to maxLevel with the
	 * given best scores (level, score pairs) and, when fullGame, the full game bought.
	 */
	static void seedSave(int maxLevel, boolean fullGame, int... scores) {
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).setup().get());
		PlayerData.reset();
		PlayerData.unlockStage(maxLevel);
		for (int i = 0; i < scores.length; i += 2) {
			PlayerData.recordResult(scores[i] < 62 ? scores[i] - 2 : scores[i], scores[i + 1]);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			PlayerData.write(new DataOutputStream(bytes));
			RecordStoreUtil.saveRecord(bytes.toByteArray(), "DB_ZERO_LEVEL");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		PlayerData.reset();
		if (fullGame) {
			MainActivity.flags[0] = true;
			SaveManager.saveFee();
			MainActivity.flags[0] = false;
		}
	}

	/** Starts the game and taps through the title and the intro's skip button. */
	static void startAndSkipIntro() {
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.tapCell(4, 2);
		GameHarness.waitFor(IntroScene.class);
		GameHarness.pause(500);
		GameHarness.tap(508, 316);
	}

	/** With a save: the stage select the intro leads to. */
	static PanelScreen stageSelect() {
		startAndSkipIntro();
		return GameHarness.waitFor(PanelScreen.class);
	}

	/** With a save: enters the stage of chapter 0 (tapped twice) and waits for play. */
	static StageScene play(int stage, int level) {
		stageSelect();
		GameHarness.tapCell(6, 9 + stage);
		GameHarness.tapCell(6, 9 + stage);
		StageScene scene = GameHarness.waitFor(StageScene.class);
		assertEquals(level, GameCanvas.game.levelNumber);
		return scene;
	}

	/** From play: the pause menu through the corner, showing the given tab (0/2..5). */
	static BattleScene pauseMenu(int tab) {
		GameHarness.tap(10, 10);
		BattleScene menu = GameHarness.waitFor(BattleScene.class);
		if (tab != 2) {
			GameHarness.tapCell(0, tab);
		}
		GameHarness.pause(200);
		return menu;
	}

	/**
	 * Waits until the banner of MessageOverlay is gone, so the next one can show, and forgets its
	 * text: banner() then sees only a new one.
	 */
	static void noBanner() {
		GameHarness.waitUntil("no banner", () -> !MessageOverlay.visible);
		MessageOverlay.message = null;
	}

	/** The banner put up since noBanner (it may have gone again already). */
	static String banner() {
		GameHarness.waitUntil("a banner", () -> MessageOverlay.message != null);
		return MessageOverlay.message;
	}

	/**
	 * The gold in the hero's save (DB_ZERO_GAME, AutoBattleController.save: the stats, then the gold).
	 */
	static int savedGold() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.loadRecord("DB_ZERO_GAME")));
			in.skipBytes(4 * GameCanvas.game.focus.stats.length);
			return in.readInt();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The purchases saved in DB_ZERO_FEE (MainActivity.writeFlags). */
	static boolean[] savedPurchases() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.loadRecord("DB_ZERO_FEE")));
			boolean[] saved = new boolean[MainActivity.flags.length];
			for (int i = 0; i < saved.length; i++) {
				saved[i] = in.readBoolean();
			}
			return saved;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
