package com.lm.fm.plugin;

import android.view.KeyEvent;

public interface KeyEventListener {

	/**
	 * Returns true when the key was consumed.
	 */
	boolean onKeyEvent(KeyEvent event);
}
