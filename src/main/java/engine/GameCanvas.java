/*
 * Runs the game loop on an MIDP Canvas. The constructor loads the data tables and sounds, shows
 * the splash screen, then starts a thread that repaints frameRate times per second. Each paint
 * advances KeyState by one step, ticks the current screen's timers, draws that screen and then
 * draws MessageOverlay on top. Key and pointer events feed KeyState and TouchPad and reach the
 * current screen; presses are ignored while GameMain.foreground is false, but releases always go
 * through so nothing stays held. game holds the current level, which the billing and save code
 * also read.
 */
package engine;

import app.core.ResourceReader;
import app.core.TextPainter;
import app.core.font.BitmapFont;

import com.lm.fm.core.XActivity;

import engine.data.GameData;
import engine.data.GameResources;
import engine.data.Level;
import engine.data.MapLoader;
import engine.data.ChoiceMenus;
import engine.data.TextTable;
import engine.data.UiLayout;
import engine.data.item.ItemTable;
import engine.ui.MessageOverlay;
import engine.ui.TouchPad;
import engine.support.KeyState;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;
import engine.ui.scene.SplashScreen;
import engine.util.SoundManager;
import engine.util.ResourceMap;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Null before any level is loaded; isPaused reports that case as not paused.
	 */
	public static Level game;
	public static int frameRate;
	/**
	 * The loop in run keeps going while this is true.
	 */
	private static boolean running;
	/**
	 * Sum of every frame's wall time, sleep included.
	 */
	private long elapsedTime;
	private TextPainter renderer;
	private ScreenManager screenManager;

	public GameCanvas() {
		ResourceMap.load();
		GameCanvas.frameRate = 24;
		this.setFullScreenMode(true);
		this.renderer = new TextPainter();
		this.screenManager = ScreenManager.getInstance();
		// Data loads before the thread starts, so the first paint already finds the splash screen
		// that loadData sets.
		loadData();
		GameCanvas.running = true;
		new Thread(this).start();
	}

	/**
	 * True while the current level is paused.
	 */
	public static boolean isPaused() {
		return GameCanvas.game != null && GameCanvas.game.isPaused();
	}

	protected final void hideNotify() {
		super.hideNotify();
		// While false, paint and the press handlers return at once.
		GameMain.foreground = false;
	}

	protected final void keyPressed(int keyCode) {
		if (!GameMain.foreground) {
			return;
		}
		KeyState.pressKey(keyCode);
		ScreenManager.getInstance().getCurrent().onKeyDown(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		// Not gated on foreground, so a key let go while the canvas was hidden is still cleared.
		KeyState.releaseKey(keyCode);
		ScreenManager.getInstance().getCurrent().onKeyUp(keyCode);
	}

	protected final void paint(Graphics g) {
		if (!GameMain.foreground) {
			return;
		}

		this.renderer.setGraphics(g);
		// Consumes one queued key state per frame, before the screen ticks and draws.
		KeyState.update();

		BaseScreen currentScreen = this.screenManager.getCurrent();
		currentScreen.tickTimers();
		// 计时后界面可能已切换，只绘制仍为当前的界面
		if (this.screenManager.getCurrent() == currentScreen) {
			currentScreen.draw(this.renderer);
		}

		MessageOverlay.render(this.renderer);
		// Dropped after painting so the renderer keeps no Graphics outside paint.
		this.renderer.setGraphics(null);
	}

	protected final void pointer2Pressed(int x, int y) {
		// A second pointer only moves TouchPad; unlike pointerPressed, it does not call the
		// screen's onTouch.
		super.pointer2Pressed(x, y);
		if (!GameMain.foreground) {
			return;
		}
		TouchPad.getInstance().touch(x, y);
	}

	protected final void pointer2Released(int x, int y) {
		super.pointer2Released(x, y);
		TouchPad.getInstance().release(x, y);
	}

	protected final void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
		if (!GameMain.foreground) {
			return;
		}
		TouchPad.getInstance().touch(x, y);
	}

	protected final void pointerPressed(int x, int y) {
		if (!GameMain.foreground) {
			return;
		}
		TouchPad.getInstance().touch(x, y);
		ScreenManager.getInstance().getCurrent().onTouch(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		// Lifting the pointer ends all input: the touch selection goes, all held keys are cleared
		// with an empty state queued, and the screen gets onResume.
		TouchPad.getInstance().release(x, y);
		TouchPad.clearSelection();
		KeyState.clearKeys();
		ScreenManager.getInstance().getCurrent().onResume();
	}

	public final void run() {
		while (GameCanvas.running) {
			final long startTime = System.currentTimeMillis();
			this.repaint();
			this.serviceRepaints();
			final long elapsed = System.currentTimeMillis() - startTime;
			// Frame budget in whole milliseconds: at 24 fps it is 1000 / 24 = 41, so a 30 ms frame
			// sleeps 11 ms, and a frame over budget starts the next one at once.
			final long timeLeft = 1000 / GameCanvas.frameRate - elapsed;
			if (timeLeft > 0L) {
				try {
					Thread.sleep(timeLeft);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop carries on.
					e.printStackTrace();
				}
			}
			this.elapsedTime += System.currentTimeMillis() - startTime;
		}
	}

	protected final void showNotify() {
		super.showNotify();
		GameMain.foreground = true;
	}

	protected void loadData() {
		ResourceReader reader;
		// Purchase flags load first, before any data table or screen.
		engine.support.SaveManager.loadFee();
		GameData.load("/data/i.dat");
		UiLayout.getInstance().load("/data/u.dat", "/data/v.dat");
		GameResources.getInstance().loadConfig("/data/e.dat");
		new MapLoader();
		MapLoader.load("/data/g.dat");
		ChoiceMenus.init();
		ChoiceMenus.load("/data/d.dat");
		TextTable.load("/data/j.dat");
		engine.data.sound.Sound.getInstance().load("/data/y.dat");
		engine.data.config.ConfigStore.load("/data/n.dat");
		ItemTable table = ItemTable.getInstance();
		// The item file holds a count byte followed by that many entries, each read in order by
		// ItemEntry.read.
		reader = new ResourceReader("/data/z.dat");
		try {
			byte count = reader.readByte();
			table.entries = new engine.data.item.ItemEntry[count];
			for (int i = 0; i < count; ++i) {
				table.entries[i] = new engine.data.item.ItemEntry().read(reader);
			}
		} catch (IOException e) {
			// On a read error the trace is printed and start-up continues, leaving the unread
			// entries null.
			e.printStackTrace();
		}
		BitmapFont.loadFont();
		SoundManager.getInstance().loadTable(
				XActivity.getInstance(), "/data/r.dat");
		// Ids 55 to 61 all load the same music asset.
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 55,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 56,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 57,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 58,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 59,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 60,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadMusic(XActivity.getInstance(), 61,
				"sounds/Tmp.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				65, "sounds/touch1.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				66, "sounds/touch2.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				67, "sounds/touch3.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				68, "sounds/touch4.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				69, "sounds/touch5.ogg");
		// Ids 72 and 73 are the two effects that CritSoundHelper chooses between.
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				72, "sounds/bash1.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				73, "sounds/bash2.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				75, "sounds/menu_item_change.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				74, "sounds/start.ogg");

		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				77, "sounds/menu_open.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				76, "sounds/menu_close.ogg");
		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				78, "sounds/printer.ogg");

		SoundManager.getInstance().loadEffectFromAsset(XActivity.getInstance(),
				79, "sounds/nhwan_start.ogg");
		// Set last, so the splash screen starts only after all data has loaded.
		this.screenManager.setScreen(new SplashScreen());
	}

}
