/*
 * Starts a MIDlet of the test's own through MidletManager, on a device loaded for a Robolectric
 * activity, then drives the device's view and checks what reaches the canvas. setUp fixes the
 * order: the host activity and the device come first, and the MIDlet is loaded last, so its
 * startApp makes its canvas current on a device that already exists. The tests share static state
 * (XActivity.hostActivity, XActivity.resBase, TestMidlet.canvas, DeviceManager.device). setUp sets
 * hostActivity again before each test, and the device-file test puts resBase back when it is done.
 */
package com.lm.fm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lm.fm.MidpTestRunner;
import com.lm.fm.plugin.VirtualDevice;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start path with a MIDlet of the test's own: the manager starts it, its canvas becomes
 * current, and input dispatched to the device's view reaches the canvas. A plain Application:
 * XApplication's service binding is not what these tests are about.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class MidpDeviceTest {

	public static class TestMidlet extends MIDlet {
		/**
		 * Static because MidletManager creates the MIDlet from its class name, not the test;
		 * startApp leaves its canvas here for the tests to read.
		 */
		static TestCanvas canvas;

		protected void startApp() {
			canvas = new TestCanvas();
			// Making the canvas current is what puts "shown" first in the expected event list, and
			// it is what getCurrent returns afterwards.
			Display.getDisplay(this).setCurrent(canvas);
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	static class TestCanvas extends Canvas {
		final List<String> events = new ArrayList<String>();

		protected void paint(Graphics g) {
			g.setColor(0xFF0000);
			// Fills the 512 x 320 area; the test reads pixel (511, 319), the last one the fill
			// covers, and expects opaque red 0xFFFF0000.
			g.fillRect(0, 0, 512, 320);
		}

		protected void keyPressed(int keyCode) {
			// The test expects device key codes here: DPAD_LEFT arrives as -3 and KEYCODE_5 as 53.
			events.add("key " + keyCode);
		}

		protected void pointerPressed(int x, int y) {
			// With the view laid out 1024 x 640, a touch at (512, 320) is expected here as (256,
			// 160), so view coordinates are halved before they reach the canvas.
			events.add("pointer " + x + "," + y);
		}

		protected void pointer2Pressed(int x, int y) {
			// The second pointer of twoPointers, at (100, 200) on the view, is expected here as
			// (50, 100).
			events.add("pointer2 " + x + "," + y);
		}

		protected void showNotify() {
			events.add("shown");
		}
	}

	/**
	 * Does nothing; only its class name matters, written into device.properties for initDevice to
	 * instantiate.
	 */
	public static class NamedDevice implements VirtualDevice {
		public void init() {
		}

		public void release() {
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XActivity.hostActivity = activity;
		// Built without setup so its lifecycle does not run: reCreatedActivityBecomesTheHost shows
		// that a set-up XActivity makes itself hostActivity, which would replace the plain
		// activity set just above.
		MidletManager.getInstance().setHost(Robolectric.buildActivity(XActivity.class).get());
		DeviceManager.loadDevice(activity);
		VirtualDeviceManager.initDevice(activity);
		MidletManager.getInstance().loadMidlet(TestMidlet.class.getName());
	}

	@Test
	public void inputReachesTheCurrentCanvasAndPaintFillsTheBackBuffer() {
		View view = DeviceManager.device.getSurface().getView();
		// Gives the view the size that the pointer coordinates are scaled against.
		view.layout(0, 0, 1024, 640);

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 512, 320, 0));
		// POINTER_DOWN with pointer index 1 in the index bits: pointer 1 of the two goes down
		// while pointer 0 stays at (512, 320).
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));

		assertEquals("[shown, key -3, key 53, pointer 256,160, pointer2 50,100]",
				TestMidlet.canvas.events.toString());
		assertSame(TestMidlet.canvas, DeviceManager.device.getCurrent());

		TestMidlet.canvas.repaint();
		// serviceRepaints makes the paint asked for by repaint happen before the bitmap is read.
		TestMidlet.canvas.serviceRepaints();
		assertEquals(0xFFFF0000, DeviceManager.device.getSurface().getBitmap().getPixel(511, 319));
	}

	@Test
	public void resourceOpensFromTheAssets() throws Exception {
		// f.dat is read as properties from the assets; its height entry is expected to be 320.
		InputStream in = DeviceManager.device.openResource("/data/f.dat");
		Properties config = new Properties();
		config.load(in);
		in.close();

		assertEquals("320", config.getProperty("height"));
	}

	@Test
	public void deviceFileNamesTheVirtualDeviceClass() throws Exception {
		File raw = folder.newFolder("res", "raw");
		FileWriter out = new FileWriter(new File(raw, "device.properties"));
		out.write("virtualdevice.class=" + NamedDevice.class.getName());
		out.close();
		// resBase points the device lookup at the temporary root, so res/raw/device.properties
		// comes from the folder written above.
		XActivity.resBase = folder.getRoot().getPath();
		try {
			assertTrue(VirtualDeviceManager.initDevice(XActivity.hostActivity) instanceof NamedDevice);
		} finally {
			// Cleared in finally, so that later tests and setUp's initDevice do not read the
			// temporary folder.
			XActivity.resBase = null;
		}
	}

	/** setUp's activity stands for a first, earlier one: a re-created activity takes over as host. */
	@Test
	public void reCreatedActivityBecomesTheHost() {
		// setup runs the activity's lifecycle, which is where it takes over as host.
		XActivity second = Robolectric.buildActivity(XActivity.class).setup().get();

		assertSame(second, XActivity.hostActivity);
	}

	private static MotionEvent twoPointers(int action) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
		}
		coords[0].x = 512;
		coords[0].y = 320;
		coords[1].x = 100;
		coords[1].y = 200;
		// Two pointers with ids 0 and 1; the trailing arguments are meta state, button state, x
		// and y precision of 1, device id, edge flags, source and flags, all others left at 0.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
