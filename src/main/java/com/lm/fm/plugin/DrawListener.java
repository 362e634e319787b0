package com.lm.fm.plugin;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface DrawListener {

	/**
	 * Draws onto the locked surface; dirty is null when the whole surface is to be drawn.
	 */
	void draw(Canvas canvas, Rect dirty);
}
