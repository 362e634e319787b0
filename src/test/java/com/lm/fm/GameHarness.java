package com.lm.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.core.Rect2;

import com.lm.fm.contract.CanvasListener;
import com.lm.fm.contract.ScreenSurface;
import com.lm.fm.core.DeviceManager;
import com.lm.fm.plugin.DeviceDriver;
import com.lm.kof.dx.MainActivity;

import engine.data.UiLayout;
import engine.screen.BaseScreen;
import engine.screen.ScreenManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as a phone does (MainActivity, its XApplication bound to XService) under
 * Robolectric and plays input to it through the device's view, as Android events. The game's own
 * thread runs in real time; while the harness waits, it runs the main looper (posted Runnables such
 * as ContentSwitcher) and Android's clock in step with it.
 *
 * The game starts once per JVM and its static state stays: a test class that uses the harness is
 * named *GameTest (the build runs each such class in a fresh JVM) and runs with MidpTestRunner,
 * without @Config(application = ...). All calls run on the test's (main) thread.
 */
public final class GameHarness {
	/** Default wait for waitFor and waitUntil, in ms. */
	public static final long TIMEOUT = 60000;

	private static MainActivity activity;
	private static volatile Throwable failure;
	private static volatile int frames;

	private GameHarness() {
	}

	/**
	 * Starts the game, once: builds MainActivity (create, start, resume, visible) and waits until
	 * the device's view is on screen and laid out. Later calls return the same activity.
	 */
	public static MainActivity start() {
		if (activity == null) {
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				failure = e;
				e.printStackTrace();
			});
			RuntimeEnvironment.setQualifiers("+land");
			// The first activity of a JVM spends seconds in Robolectric's class loading. A plain
			// one takes that, so the game (which counts its splash in frames from the moment its
			// canvas is shown) is not kept waiting between its create and its window.
			Robolectric.buildActivity(Activity.class).setup();
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			DeviceManager.device = new FrameCounter(DeviceManager.device);
			waitUntil("the device's view on screen", () -> view().isAttachedToWindow() && view().getWidth() > 0);
		}
		return activity;
	}

	public static MainActivity activity() {
		return activity;
	}

	/** The device's view: the view the taps and keys go to. */
	public static View view() {
		return surface().getView();
	}

	/** The current screen (engine.screen.ScreenManager). */
	public static BaseScreen screen() {
		return ScreenManager.getInstance().getCurrent();
	}

	public static <T extends BaseScreen> T waitFor(Class<T> screen) {
		return waitFor(screen, TIMEOUT);
	}

	/** Waits until the current screen is a screen (an instance of the class) and returns it. */
	public static <T extends BaseScreen> T waitFor(Class<T> screen, long timeout) {
		waitUntil("screen " + screen.getName(), () -> screen.isInstance(screen()), timeout);
		return screen.cast(screen());
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		waitUntil(what, condition, TIMEOUT);
	}

	/**
	 * Lets the game run until the condition holds; fails after timeout ms, or at once when a
	 * thread of the game died.
	 */
	public static void waitUntil(String what, BooleanSupplier condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited " + timeout + " ms for " + what + "; the screen is "
						+ screenName(), failure);
			}
			pause(20);
		}
	}

	/** Lets the game run for ms milliseconds (the step "wait MS"). */
	public static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		do {
			if (failure != null) {
				throw new AssertionError("a thread of the game died", failure);
			}
			try {
				Thread.sleep(Math.min(10, Math.max(0, end - last)));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		} while (last < end);
	}

	/**
	 * Lets the game paint n more frames (counted at Canvas.serviceRepaints' setDirtyRect).
	 */
	public static void frames(int n) {
		int target = frames + n;
		waitUntil(n + " frames", () -> frames >= target);
	}

	/**
	 * Touches the view at (x, y) of the game's 512x320 screen for 100 ms and at least two frames,
	 * then lets two frames pass, so the game has taken the tap before the next input.
	 */
	public static void tap(int x, int y) {
		Bitmap buffer = surface().getBitmap();
		View view = view();
		float viewX = (x + 0.5f) * view.getWidth() / buffer.getWidth();
		float viewY = (y + 0.5f) * view.getHeight() / buffer.getHeight();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
		hold(100);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, viewX, viewY, 0));
		frames(2);
	}

	/** Taps the centre of a UI cell (UiLayout.getRect). */
	public static void tapCell(int category, int cell) {
		Rect2 rect = UiLayout.getInstance().getRect(category, cell);
		tap(rect.getCenterX(), rect.getCenterY());
	}

	/** key(name, 100). */
	public static void key(String name) {
		key(name, 100);
	}

	/**
	 * Holds a key down for ms and at least two frames, then lets two frames pass. Names: up, down,
	 * left, right, fire, soft1 (left soft), soft2 (right soft), 0-9, star, pound.
	 */
	public static void key(String name, long ms) {
		press(view(), keyCode(name), ms);
	}

	/** Android's Back key, sent to the activity (which hands it to the focused view first). */
	public static void back() {
		press(null, KeyEvent.KEYCODE_BACK, 100);
	}

	/**
	 * Writes the device's back buffer (ScreenSurface.getBitmap()) to target/screens/NAME.png.
	 */
	public static File shot(String name) {
		Bitmap buffer = surface().getBitmap();
		int width = buffer.getWidth();
		int height = buffer.getHeight();
		int[] pixels = new int[width * height];
		synchronized (buffer) {
			buffer.getPixels(pixels, 0, width, 0, 0, width, height);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		File file = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/**
	 * Plays steps separated by ';' or new lines: "tap X Y", "cell CATEGORY CELL", "key NAME [MS]",
	 * "back", "wait MS", "shot NAME", "screen NAME" (waits until the current screen's class has that
	 * simple name).
	 */
	public static void run(String steps) {
		for (String step : steps.split("[;\n]")) {
			String[] words = step.trim().split("\\s+");
			switch (words[0]) {
			case "":
				break;
			case "tap":
				tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "cell":
				tapCell(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "key":
				key(words[1], words.length > 2 ? Long.parseLong(words[2]) : 100);
				break;
			case "back":
				back();
				break;
			case "wait":
				pause(Long.parseLong(words[1]));
				break;
			case "screen":
				waitUntil("screen " + words[1], () -> screen() != null && screen().getClass().getSimpleName().equals(words[1]));
				break;
			case "shot":
				System.out.println("shot " + shot(words[1]) + " (screen " + screenName() + ")");
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step.trim());
			}
		}
	}

	private static String screenName() {
		return screen() == null ? null : screen().getClass().getName();
	}

	private static ScreenSurface surface() {
		return DeviceManager.device.getSurface();
	}

	private static void press(View view, int keyCode, long ms) {
		long down = SystemClock.uptimeMillis();
		send(view, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
		hold(ms);
		send(view, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		frames(2);
	}

	private static void hold(long ms) {
		int target = frames + 2;
		pause(ms);
		waitUntil("2 frames", () -> frames >= target);
	}

	private static void send(View view, KeyEvent event) {
		if (view != null) {
			view.dispatchKeyEvent(event);
		} else {
			activity.dispatchKeyEvent(event);
		}
	}

	private static int keyCode(String name) {
		switch (name) {
		case "up":
			return KeyEvent.KEYCODE_DPAD_UP;
		case "down":
			return KeyEvent.KEYCODE_DPAD_DOWN;
		case "left":
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case "right":
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "fire":
			return KeyEvent.KEYCODE_DPAD_CENTER;
		case "soft1":
			return KeyEvent.KEYCODE_SOFT_LEFT;
		case "soft2":
			return KeyEvent.KEYCODE_SOFT_RIGHT;
		case "star":
			return KeyEvent.KEYCODE_STAR;
		case "pound":
			return KeyEvent.KEYCODE_POUND;
		}
		if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
			return KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
		}
		throw new IllegalArgumentException("unknown key: " + name);
	}

	/**
	 * The game's device with a frame count: Canvas.serviceRepaints ends each frame with
	 * getSurface().setDirtyRect. Everything else goes to the device.
	 */
	private static final class FrameCounter implements DeviceDriver, ScreenSurface {
		private final DeviceDriver device;

		FrameCounter(DeviceDriver device) {
			this.device = device;
		}

		public void setDirtyRect(com.lm.fm.contract.Rect2 dirtyRect) {
			device.getSurface().setDirtyRect(dirtyRect);
			frames++;
		}

		public ScreenSurface getSurface() {
			return this;
		}

		public Bitmap getBitmap() {
			return device.getSurface().getBitmap();
		}

		public View getView() {
			return device.getSurface().getView();
		}

		public boolean isReady() {
			return device.getSurface().isReady();
		}

		public void loadConfig(Properties config) {
			device.loadConfig(config);
		}

		public InputStream openResource(String path) throws IOException {
			return device.openResource(path);
		}

		public void setCurrent(CanvasListener listener) {
			device.setCurrent(listener);
		}

		public Displayable getCurrent() {
			return device.getCurrent();
		}

		public void pauseDisplay() {
			device.pauseDisplay();
		}

		public void resumeDisplay() {
			device.resumeDisplay();
		}

		public void release() {
			device.release();
		}
	}
}
