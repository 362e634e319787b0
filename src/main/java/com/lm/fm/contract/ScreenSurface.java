package com.lm.fm.contract;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Buffer to draw images into.
 */
public interface ScreenSurface {
	Bitmap getBitmap();

	View getView();

	/**
	 * Marks the part of the bitmap that needs to be drawn again.
	 */
	void setDirtyRect(Rect2 dirtyRect);

	boolean isReady();
}
