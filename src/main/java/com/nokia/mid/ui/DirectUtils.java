package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia UI extension: DirectGraphics on an lcdui Graphics.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
