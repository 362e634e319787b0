package com.lm.fm.plugin;

import android.view.MotionEvent;

public interface TouchListener {

	/**
	 * Returns true when the touch was consumed.
	 */
	boolean onTouchEvent(MotionEvent event);
}
