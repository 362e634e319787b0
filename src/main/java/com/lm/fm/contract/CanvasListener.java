/*
 * Callbacks a canvas view sends into the MIDP layer: key events, first- and second-pointer events
 * in pixel coordinates, visibility changes, repaint requests, and queries for the current
 * Displayable and pointer positions.
 */
package com.lm.fm.contract;

import javax.microedition.lcdui.Displayable;

/**
 * 用于提供Android画布对按键，触屏，画面绘制等事件监听
 */
public interface CanvasListener {

	void keyPressed(int keyCode);

	void keyRepeated(int keyCode);

	void keyReleased(int keyCode);

	void pointerPressed(final int x, final int y);

	void pointerDragged(final int x, final int y);

	void pointerReleased(final int x, final int y);

	void pointerNotInRect(int x, int y);

	void hideNotify();

	void showNotify();
	
	void repaint();
	
	Displayable getCurrent();
	
	void getCurrentPointer(int mode,int[] out1,int[] out2);

	void pointer2Pressed(int x, int y);

	void pointer2Released(int x, int y);
}
