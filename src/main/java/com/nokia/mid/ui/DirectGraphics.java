package com.nokia.mid.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing with alpha on a Graphics, through its Android canvas and clip.
 */
public class DirectGraphics {
	/**
	 * drawPixels format: one short per pixel, 4 bits each of alpha, red, green, blue.
	 */
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Fills the polygon in an ARGB colour, so the alpha byte blends it over what is there.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
			int argbColor) {
		Path path = new Path();
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		path.close();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(argbColor);
		graphics.getCanvas().drawPath(path, paint);
	}

	/**
	 * Draws ARGB4444 pixels (the only format supported, manipulation 0). With transparency the
	 * alpha nibble blends each pixel; without it every pixel is opaque.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x,
			int y, int width, int height, int manipulation, int format) {
		if (format != TYPE_USHORT_4444_ARGB) {
			throw new IllegalArgumentException("Unsupported pixel format " + format);
		}
		// Empty text gives an empty area: nothing to draw.
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				// Each nibble n widens to n * 17, so 0xF gives 0xFF.
				int a = transparency ? (p >> 12 & 0xF) * 17 : 0xFF;
				argb[row * width + col] = a << 24 | (p >> 8 & 0xF) * 17 << 16
						| (p >> 4 & 0xF) * 17 << 8 | (p & 0xF) * 17;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		graphics.getCanvas().drawBitmap(bitmap, x, y, null);
		bitmap.recycle();
	}
}
