/*
 * Creates the virtual device and routes the surface's input and drawing to plugin listeners.
 * initDevice chooses and initializes the VirtualDevice from an optional properties file. It then
 * binds the shared singleton as key and touch listener on the surface view and builds a gesture
 * detector that feeds GestureListener. Listeners live in static lists. Key, touch, gesture and
 * motion listeners are inserted at the front, so the newest is asked first, while draw listeners
 * are appended and paint in registration order. recycle empties every list and unbinds the view
 * listeners but keeps the device.
 */
package com.lm.fm.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lm.fm.plugin.DrawListener;
import com.lm.fm.plugin.GestureEventListener;
import com.lm.fm.plugin.KeyEventListener;
import com.lm.fm.plugin.MotionEventListener;
import com.lm.fm.plugin.TouchListener;
import com.lm.fm.plugin.VirtualDevice;
import com.lm.fm.plugin.VirtualDevices;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public final class VirtualDeviceManager implements View.OnKeyListener,
		View.OnTouchListener {

	/**
	 * 虚拟设备名称 .
	 */
	public static String deviceName = "DefaultVirtualDevice";

	/**
	 * 虚拟设备实例 .
	 */
	public static VirtualDevice device;

	private SensorManager sensorManager;

	private View view;

	private static final VirtualDeviceManager instance = new VirtualDeviceManager();

	/** KeyEventListener **/
	private static final ArrayList keyListeners = new ArrayList();

	/** TouchListener **/
	private static final ArrayList touchListeners = new ArrayList();

	/** MotionEventListener */
	private static final ArrayList motionListeners = new ArrayList();

	/** GestureEventListener */
	static final ArrayList gestureListeners = new ArrayList();

	private GestureDetector gestureDetector;
	private GestureListener gestureHandler;

	private static final ArrayList drawListeners = new ArrayList();

	/**
	 * Reads virtualdevice.class from device.properties under XActivity.resBase. An empty file or
	 * one without that key falls back to the default device. Returns the static device, which
	 * keeps its previous value (null on the first call) if creation fails.
	 */
	public static VirtualDevice initDevice(Activity activity) {
		// init VirtualDevice started
		Properties properties = new Properties();
		if (activity == null) {
			Log.w("VDManager", "Activity is null.");
		} else {
			String resBase = XActivity.resBase;
			try {
				FileInputStream stream = new FileInputStream(resBase
						+ "/res/raw/device.properties");
				properties.load(stream);
				stream.close();
			} catch (IOException ioexception) {
				// A missing or unreadable file leaves the properties empty, so the default device
				// is chosen below.
				;
			}
		}
		try {
			if (properties.isEmpty()
					|| !properties.containsKey("virtualdevice.class")) {
				device = VirtualDevices.DefaultVirtualDevice.class
						.newInstance();
				Log.d("VDManager", "Default VirtualDevice created.");
			} else {
				String clazzName = properties.getProperty("virtualdevice.class");
				// The named class needs a public no-argument constructor. A class that does not
				// implement VirtualDevice throws ClassCastException, and none of the catches below
				// handle it.
				device = (VirtualDevice) Class.forName(clazzName).newInstance();
				Log.d("VDManager", "VirtualDevice " + clazzName + " created.");
			}
			// device is assigned before init runs, so if init throws, the uninitialized device
			// stays in place.
			device.init();
			Log.d("VDManager", "VirtualDevice initilized complete .");
		} catch (IllegalAccessException illegalaccessexception) {
			Log.w("VDManager", illegalaccessexception.toString());
			illegalaccessexception.printStackTrace();
		} catch (InstantiationException instantiationexception) {
			Log.w("VDManager", instantiationexception.toString());
			instantiationexception.printStackTrace();
		} catch (ClassNotFoundException classnotfoundexception) {
			Log.w("VDManager", classnotfoundexception.toString());
			classnotfoundexception.printStackTrace();
		} catch (IOException ioexception) {
			Log.w("VDManager", ioexception.toString());
			ioexception.printStackTrace();
		} catch (Resources.NotFoundException notfoundexception) {
			Log.w("VDManager", notfoundexception.toString());
			notfoundexception.printStackTrace();
		}
		// init VirtualDevice completed

		instance.view = DeviceManager.device.getSurface().getView();

		if (instance.view != null) {
			instance.view.setOnKeyListener(instance);
			Log.d("VDManager", "OnKeyListener is binded .");

			instance.view.setOnTouchListener(instance);
			Log.d("VDManager", "OnTouchListener is binded .");

			instance.gestureHandler = new GestureListener();
			instance.gestureDetector = new GestureDetector(activity,
					instance.gestureHandler);
			// Long press is off, so this detector does not call GestureListener.onLongPress.
			instance.gestureDetector.setIsLongpressEnabled(false);
			Log.d("VDManager", "GestureDetector is binded .");

			instance.sensorManager = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);

		}
		return VirtualDeviceManager.device;
	}

	public static final void recycle() {
		drawListeners.clear();
		gestureListeners.clear();
		touchListeners.clear();
		motionListeners.clear();
		keyListeners.clear();
		
		if (instance.view != null) {
			instance.view.setOnKeyListener(null);
			instance.view.setOnTouchListener(null);
		}
		Log.d("VDManager", "VD Manager is recycled.");
	}

	public static void drawAll(Canvas canvas, Rect rect) {
		// Nothing is drawn without a device, even when draw listeners are registered.
		if (drawListeners.isEmpty() || device == null) {
			return;
		}
		for (Iterator iterator = drawListeners.iterator(); iterator.hasNext();) {
			DrawListener drawlistener = (DrawListener) iterator.next();
			drawlistener.draw(canvas, rect);
		}
	}

	public static final void addKeyListener(KeyEventListener keyeventlistener) {
		// Because of insertion at index 0, adding A and then B gives the list [B, A], and B is
		// offered each key first.
		keyListeners.add(0, keyeventlistener);
	}

	public static final void addDrawListener(DrawListener drawlistener) {
		drawListeners.add(drawlistener);
	}

	public static final void addTouchListener(TouchListener touchlistener) {
		touchListeners.add(0, touchlistener);
	}

	public static final void addGestureListener(
			GestureEventListener gesturelistener) {
		gestureListeners.add(0, gesturelistener);
	}

	public static final void addMotionListener(
			MotionEventListener motioneventlistener) {
		motionListeners.add(0, motioneventlistener);
	}

	public static boolean dispatchMotion(MotionEvent motionevent) {
		// Every listener receives the event, and the result is false regardless.
		if (motionListeners.isEmpty() || device == null) {
			return false;
		}
		for (Iterator iterator = motionListeners.iterator(); iterator.hasNext();) {
			MotionEventListener motioneventlistener = (MotionEventListener) iterator
					.next();
			motioneventlistener.onMotionEvent(motionevent);
		}

		return false;
	}

	public final boolean onKey(View view, int keyCode,
			KeyEvent keyEvent) {

		if (keyListeners.isEmpty() || device == null) {
			return false;
		}

		for (Iterator iterator = keyListeners.iterator(); iterator.hasNext();) {
			KeyEventListener listener = (KeyEventListener) iterator.next();
			// Null entries are skipped. The first listener that returns true consumes the key, and
			// later listeners are not asked.
			if (listener != null && listener.onKeyEvent(keyEvent)) {
				return true;
			}

		}
		return false;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		// Every touch goes to the gesture detector first, whatever the touch listeners return, and
		// the detector's own result is ignored.
		gestureDetector.onTouchEvent(motionevent);

		// Unlike the other dispatchers, this one passes touches to listeners even when no device
		// exists.
		if (touchListeners.isEmpty()) {
			return false;
		}
		for (Iterator iterator = touchListeners.iterator(); iterator.hasNext(); ) {
			if (((TouchListener) iterator.next()).onTouchEvent(motionevent)) {
				return true;
			}
		}
		return false;
	}
}
