package scripts;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.core.Rect2;

import com.lm.fm.GameHarness;
import com.lm.fm.core.DeviceManager;

import engine.data.UiLayout;
import engine.screen.BaseScreen;
import engine.ui.scene.BattleScreen;
import engine.ui.scene.IntroScene;
import engine.ui.scene.LevelScreen;
import engine.ui.scene.ScrollTransitionScene;
import engine.ui.scene.ShopScene;
import engine.ui.scene.StageScene;
import engine.ui.scene.TaskScreen;

/**
 * A new game played through level 0's scripts by touch, as a player does. Script 0 (level start):
 * dialogue, narration, choice, spawn, camera pan, narration, task list; script 1 (once the hero
 * walks right past an x): set value, task reward, NPC shop. Each stop is a screen the scripts open;
 * reach(stop) starts the game if needed and passes the stops before it the usual way.
 */
final class LevelZero {
	static final int DIALOGUE = 0, NARRATION = 1, CHOICE = 2, PAN = 3, AFTER_PAN = 4, TASKS = 5, REWARD = 6,
			SHOP = 7, PLAY = 8;
	private static final Class<?>[] SCREENS = { LevelScreen.class, LevelScreen.class, LevelScreen.class,
			ScrollTransitionScene.class, LevelScreen.class, TaskScreen.class, TaskScreen.class, ShopScene.class,
			StageScene.class };
	private static int at = -1;

	private LevelZero() {
	}

	/** The current screen once the game stands at the stop. */
	static BaseScreen reach(int stop) {
		if (at < 0) {
			GameHarness.start();
			GameHarness.waitFor(BattleScreen.class);
			GameHarness.tapCell(4, 2);
			GameHarness.waitFor(IntroScene.class);
			GameHarness.tap(510, 318);
			at(DIALOGUE);
		}
		while (at < stop) {
			pass();
		}
		return GameHarness.screen();
	}

	/** Leaves the current stop the usual way, and waits for the next one. */
	static void pass() {
		switch (at) {
		case CHOICE:
			waitOpen(12);
			GameHarness.tapCell(12, 3);
			break;
		case PAN:
			break;
		case TASKS:
			acceptFirstTask();
			walkRightUntil(TaskScreen.class);
			break;
		case REWARD:
			waitOpen(18);
			GameHarness.tapCell(18, 1);
			break;
		case SHOP:
			leaveShop();
			break;
		default:
			closeText();
		}
		at(at + 1);
	}

	/** Tells that the game has come to the stop (the test left the one before), once its screen is current. */
	static void at(int stop) {
		at = stop;
		GameHarness.waitUntil("stop " + stop + ", a " + SCREENS[stop].getSimpleName(),
				() -> SCREENS[stop].isInstance(GameHarness.screen()));
	}

	/**
	 * In the task list, the first row is highlighted: a tap opens it, a tap ends its talk, and
	 * "accept" (15/2) takes it. Script 0 ends there, and play goes on.
	 */
	static void acceptFirstTask() {
		GameHarness.tapCell(16, 2);
		waitOpen(9);
		GameHarness.tap(256, 280);
		waitOpen(15);
		GameHarness.tapCell(15, 2);
		GameHarness.waitFor(StageScene.class);
	}

	/** Until the panel animation of the category's cell 1 has played, taps are not taken. */
	static void waitOpen(int category) {
		GameHarness.waitUntil("panel " + category, () -> UiLayout.getInstance().checkState(category, 1));
	}

	/** Taps a dialogue or narration page after page until it closes. */
	static void closeText() {
		BaseScreen text = GameHarness.screen();
		for (int i = 0; i < 20 && GameHarness.screen() == text; i++) {
			GameHarness.tap(256, 280);
			GameHarness.pause(300);
		}
		assertTrue("the text closed", GameHarness.screen() != text);
	}

	/** In the shop, a tap off every panel goes back a step; three of them close it. */
	static void leaveShop() {
		BaseScreen shop = GameHarness.screen();
		for (int i = 0; i < 5 && GameHarness.screen() == shop; i++) {
			GameHarness.tap(2, 2);
			GameHarness.pause(200);
		}
		assertTrue("the shop closed", GameHarness.screen() != shop);
	}

	/** Holds the right arrow until a screen of the class is current. */
	static void walkRightUntil(Class<? extends BaseScreen> screen) {
		long down = SystemClock.uptimeMillis();
		GameHarness.view().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
		try {
			GameHarness.waitFor(screen);
		} finally {
			GameHarness.view().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DPAD_RIGHT, 0));
		}
	}

	/** The screen's pixels inside a UI cell, as the player sees them. */
	static int[] pixels(int category, int cell) {
		Rect2 rect = UiLayout.getInstance().getRect(category, cell);
		Bitmap buffer = DeviceManager.device.getSurface().getBitmap();
		int[] pixels = new int[rect.getWidth() * rect.getHeight()];
		synchronized (buffer) {
			buffer.getPixels(pixels, 0, rect.getWidth(), rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		}
		return pixels;
	}
}
