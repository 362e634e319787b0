/*
 * A SurfaceView that paints the virtual device screen. Each setDirtyRect call locks the whole
 * surface, clears it to black and lets VirtualDeviceManager's draw listeners paint before it posts
 * the frame. Drawing is skipped unless the view is attached and its surface exists. The
 * attach/detach hooks and surface callbacks maintain those two flags, and a surface change
 * triggers a full redraw. Trackball events go to VirtualDeviceManager's motion listeners.
 */
package com.lm.fm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lm.fm.contract.Rect2;
import com.lm.fm.contract.ScreenSurface;

public final class SurfaceUpdateView extends SurfaceView implements
		SurfaceHolder.Callback, ScreenSurface {
	private SurfaceHolder holder;
	private boolean attached;
	private boolean surfaceReady;
	/**
	 * True except while setDirtyRect is drawing; isReady reports it.
	 */
	private boolean drawIdle = true;
	public static Bitmap backBuffer;
	
	public SurfaceUpdateView(Context context) {
		super(context);
		setId(268049792);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		// 1 means hardware, 2 means GPU and 3 means software; the value is used only for the log
		// below.
		int type = 1;
		this.holder = getHolder();
		// Each setType failure falls back to the next, less capable type.
		try {
			this.holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		} catch (Exception e) {
			try {
				this.holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
				type = 2;
			} catch (Exception f) {
				this.holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);// SET
																		// SOFTWARE
				type = 3;
			}
		}

		switch (type) {
		case 1:
			Log.d("SurfaceUpdater", "Hardware surface");
			break;
		case 2:
			Log.d("SurfaceUpdater", "GPU surface");
			break;
		default:
			Log.d("SurfaceUpdater", "No hardware acceleration available");
			break;
		}
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public final void setDirtyRect(Rect2 rect) {
		// Calls made before the surface exists or after detach are dropped, not queued.
		if (!this.surfaceReady || !this.attached) {
			return;
		}
		drawIdle = false;
		// Holding the holder's lock keeps two threads from locking the canvas at once.
		synchronized (holder) {
			Canvas canvas = this.holder.lockCanvas();
			// lockCanvas returns null when the surface is unavailable, and the frame is then
			// skipped.
			if (canvas != null) {
				Rect dirtyRectangle = null;
				canvas.drawColor(Color.BLACK);
				// A null rect stays null, so the listeners receive null as the dirty rectangle.
				if (rect != null) {
					dirtyRectangle = new Rect(rect.left, rect.top, rect.right,
							rect.bottom);
				}
				VirtualDeviceManager.drawAll(canvas, dirtyRectangle);
				this.holder.unlockCanvasAndPost(canvas);
			}
		}
		
		drawIdle = true;
	}

	@Override
	public final boolean isReady() {
		return drawIdle;
	}

	@Override
	public final Bitmap getBitmap() {
		return backBuffer;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Surface callbacks arrive only while the view is attached, so surfaceReady is tracked
		// from this point on.
		this.holder.addCallback(this);
		this.attached = true;
		// If the surface is not created yet, this draws nothing. surfaceChanged, which
		// SurfaceHolder calls after surfaceCreated, then does the first full draw.
		setDirtyRect(null);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.holder.removeCallback(this);
		this.attached = false;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		this.surfaceReady = true;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		this.surfaceReady = false;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		setDirtyRect(null);
	}

	@Override
	public final boolean onTrackballEvent(MotionEvent event) {
		// dispatchMotion always returns false, so trackball events stay unconsumed.
		return VirtualDeviceManager.dispatchMotion(event);
	}
}
