/*
 * Declares one callback that takes each MotionEvent; it returns void, so it cannot report the
 * event as consumed.
 */
package com.lm.fm.plugin;

import android.view.MotionEvent;

/**
 * Trackball motion.
 */
public interface MotionEventListener {

	void onMotionEvent(MotionEvent event);
}
