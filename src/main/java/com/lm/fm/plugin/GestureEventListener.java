package com.lm.fm.plugin;

import android.view.MotionEvent;

public interface GestureEventListener {

	void onDown(MotionEvent event);

	/**
	 * Returns true when the scroll was consumed.
	 */
	boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY);
}
