package com.lm.fm.plugin.midp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lm.fm.contract.CanvasListener;
import com.lm.fm.contract.ScreenSurface;
import com.lm.fm.core.SurfaceUpdateView;
import com.lm.fm.core.VirtualDeviceManager;
import com.lm.fm.core.XActivity;
import com.lm.fm.plugin.DeviceDriver;
import com.lm.fm.plugin.DrawListener;
import com.lm.fm.plugin.KeyEventListener;
import com.lm.fm.plugin.TouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Displayable;

/**
 * A MIDP phone on Android. Its SurfaceUpdateView shows the screen: the view's bitmap is the back
 * buffer the current Canvas paints, and the draw listener scales it onto the whole surface. Android
 * keys become MIDP key codes and touches become pointer calls in back-buffer coordinates.
 */
public final class MidpDevice implements DeviceDriver, DrawListener, KeyEventListener,
		TouchListener {
	private final SurfaceUpdateView surface = new SurfaceUpdateView(XActivity.hostActivity);
	private final Paint blitPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect blitRect = new Rect();
	private volatile CanvasListener current;

	/**
	 * "width" and "height" give the MIDP screen size, 512x320 when not set.
	 */
	public void loadConfig(Properties config) {
		int width = Integer.parseInt(config.getProperty("width", "512"));
		int height = Integer.parseInt(config.getProperty("height", "320"));
		SurfaceUpdateView.backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * "/data/w.dat" is the asset data/w.dat.
	 */
	public InputStream openResource(String path) throws IOException {
		return XActivity.hostActivity.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
	}

	public ScreenSurface getSurface() {
		return surface;
	}

	/**
	 * The first Displayable made current also joins the device's listeners to the view.
	 */
	public void setCurrent(CanvasListener listener) {
		if (current == null) {
			VirtualDeviceManager.addDrawListener(this);
			VirtualDeviceManager.addKeyListener(this);
			VirtualDeviceManager.addTouchListener(this);
		}
		current = listener;
	}

	public Displayable getCurrent() {
		CanvasListener listener = current;
		return listener == null ? null : listener.getCurrent();
	}

	public void pauseDisplay() {
		current.hideNotify();
	}

	public void resumeDisplay() {
		current.showNotify();
	}

	/**
	 * Drops the listeners from the view; nothing is current afterwards.
	 */
	public void release() {
		VirtualDeviceManager.recycle();
		current = null;
	}

	public void draw(Canvas canvas, Rect dirty) {
		Bitmap buffer = surface.getBitmap();
		blitRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
		synchronized (buffer) {
			canvas.drawBitmap(buffer, null, blitRect, blitPaint);
		}
	}

	public boolean onKeyEvent(KeyEvent event) {
		CanvasListener listener = current;
		int keyCode = toMidpKey(event.getKeyCode());
		if (listener == null || keyCode == 0) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			listener.keyReleased(keyCode);
		} else if (event.getRepeatCount() > 0) {
			listener.keyRepeated(keyCode);
		} else {
			listener.keyPressed(keyCode);
		}
		return true;
	}

	/**
	 * MIDP codes: -1..-4 up, down, left, right; -5 fire; -6, -7 left and right soft keys; '0'..'9',
	 * '*', '#'. 0 for keys the device leaves to Android (Back, volume...).
	 */
	private static int toMidpKey(int androidKey) {
		switch (androidKey) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		}
		if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
			return '0' + androidKey - KeyEvent.KEYCODE_0;
		}
		return 0;
	}

	/**
	 * Pointer id 0 is the first pointer (pressed, dragged, released); any other is the second
	 * pointer, which has press and release only.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		CanvasListener listener = current;
		if (listener == null) {
			return false;
		}
		// A move reports every pointer; only the first one drags.
		int index = event.getActionMasked() == MotionEvent.ACTION_MOVE ? event.findPointerIndex(0)
				: event.getActionIndex();
		if (index < 0) {
			return true;
		}
		boolean first = event.getPointerId(index) == 0;
		Bitmap buffer = surface.getBitmap();
		int x = (int) (event.getX(index) * buffer.getWidth() / surface.getWidth());
		int y = (int) (event.getY(index) * buffer.getHeight() / surface.getHeight());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (first) {
				listener.pointerPressed(x, y);
			} else {
				listener.pointer2Pressed(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			listener.pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			if (first) {
				listener.pointerReleased(x, y);
			} else {
				listener.pointer2Released(x, y);
			}
			break;
		}
		return true;
	}
}
