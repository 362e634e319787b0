/*
 * Receives callbacks from the GestureDetector that VirtualDeviceManager feeds with surface
 * touches, and relays some of them to the shared gestureListeners list. It relays nothing unless
 * that list is non-empty and a VirtualDevice exists. Down events reach every listener. Scroll
 * events stop at the first listener that returns true. Fling and tap callbacks reach no listener.
 */
package com.lm.fm.core;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lm.fm.plugin.GestureEventListener;

import java.util.Iterator;

final class GestureListener extends GestureDetector.SimpleOnGestureListener
{

	GestureListener() {
	}

	public final boolean onDown(MotionEvent motionevent) {
		// With no listeners or no device there is nothing to notify, and false leaves the event
		// unclaimed.
		if (VirtualDeviceManager.gestureListeners.isEmpty() || VirtualDeviceManager.device == null) {
			return false;
		}
		for (Iterator iterator = VirtualDeviceManager.gestureListeners.iterator(); iterator
				.hasNext();) {
			GestureEventListener gestureListener = (GestureEventListener) iterator
					.next();
			gestureListener.onDown(motionevent);
		}
		// Returns false whatever the listeners did with the down event.
		return false;
	}

	public final boolean onFling(MotionEvent down,
			MotionEvent move, float velocityX, float velocityY) {
		if (VirtualDeviceManager.gestureListeners.isEmpty() || VirtualDeviceManager.device == null) {
			return false;
		}
		// Fling events are not forwarded to the listeners.
		for (Iterator iterator = VirtualDeviceManager.gestureListeners.iterator(); iterator.hasNext();) {
			iterator.next();
		}
		return false;
	}

	public final boolean onScroll(MotionEvent down,
			MotionEvent move, float distanceX, float distanceY) {
		if (VirtualDeviceManager.gestureListeners.isEmpty() || VirtualDeviceManager.device == null) {
			return false;
		}
		for (Iterator iterator = VirtualDeviceManager.gestureListeners.iterator(); iterator
				.hasNext();) {
			GestureEventListener gesturelistener = (GestureEventListener) iterator
					.next();
			// Listeners are inserted at index 0, so the newest is asked first. For example, if A
			// is added before B, B sees the scroll first, and A is skipped when B returns true.
			if (gesturelistener.onScroll(down, move, distanceX, distanceY)) {
				return true;
			}
		}
		return false;
	}

	public final void onShowPress(MotionEvent motionevent) {
		Log.e("onShowPress", "onShowPress");
		super.onShowPress(motionevent);
	}

	public final boolean onDoubleTap(MotionEvent motionevent) {
		return super.onDoubleTap(motionevent);
	}

	public final boolean onDoubleTapEvent(MotionEvent motionevent) {
		return super.onDoubleTapEvent(motionevent);
	}

	public final boolean onSingleTapConfirmed(MotionEvent motionevent) {
		return super.onSingleTapConfirmed(motionevent);
	}

	public final boolean onSingleTapUp(MotionEvent motionevent) {
		return super.onSingleTapUp(motionevent);
	}

	/**
	 * VirtualDeviceManager turns long press off on its detector, so that detector does not reach
	 * this method.
	 */
	public final void onLongPress(MotionEvent motionevent) {
		Log.e("onLongPress", "onLongPress");
		super.onLongPress(motionevent);
	}
	
}
