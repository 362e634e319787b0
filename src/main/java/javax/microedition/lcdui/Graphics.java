package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * MIDP drawing on an Android Canvas over a Bitmap (the device's back buffer or a mutable Image).
 * Colours are 0xRRGGBB and drawn opaque; the clip starts as the whole bitmap.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	private final Matrix matrix = new Matrix();
	private final int saveCount;
	private int color;
	private Font font;

	Graphics(Bitmap bitmap) {
		canvas = new android.graphics.Canvas(bitmap);
		saveCount = canvas.save();
		paint.setStyle(Paint.Style.FILL);
		setColor(0);
	}

	/**
	 * The Android canvas this Graphics draws on, with its clip; for drawing that MIDP has no call
	 * for (DirectGraphics).
	 */
	public android.graphics.Canvas getCanvas() {
		return canvas;
	}

	public void setColor(int rgb) {
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Replaces the clip (not intersects it).
	 */
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(saveCount);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/**
	 * Draws the source region turned by one of the MIDP Sprite transforms (0 none, 1 mirror+rot180,
	 * 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90; rotations clockwise),
	 * placed by the anchor on the turned region.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		boolean swap = transform >= 4;
		int w = swap ? height : width;
		int h = swap ? width : height;
		if ((anchor & HCENTER) != 0) {
			x_dest -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x_dest -= w;
		}
		if ((anchor & VCENTER) != 0) {
			y_dest -= h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y_dest -= h;
		}
		// Region point (u, v) goes to (a*u + b*v + c, d*u + e*v + f) inside the turned region.
		float a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
		switch (transform) {
		case 1:
			e = -1;
			f = height;
			break;
		case 2:
			a = -1;
			c = width;
			break;
		case 3:
			a = -1;
			c = width;
			e = -1;
			f = height;
			break;
		case 4:
			a = 0;
			b = 1;
			d = 1;
			e = 0;
			break;
		case 5:
			a = 0;
			b = -1;
			c = height;
			d = 1;
			e = 0;
			break;
		case 6:
			a = 0;
			b = 1;
			d = -1;
			e = 0;
			f = width;
			break;
		case 7:
			a = 0;
			b = -1;
			c = height;
			d = -1;
			e = 0;
			f = width;
			break;
		}
		matrix.setValues(new float[] { a, b, c, d, e, f, 0, 0, 1 });
		matrix.preTranslate(-x_src, -y_src);
		matrix.postTranslate(x_dest, y_dest);
		canvas.save();
		canvas.clipRect(x_dest, y_dest, x_dest + w, y_dest + h);
		canvas.drawBitmap(src.bitmap, matrix, null);
		canvas.restore();
	}

	/**
	 * Draws ARGB pixels; without processAlpha every pixel is drawn opaque.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap pixels = Image.toBitmap(rgbData, offset, scanlength, width, height, processAlpha);
		canvas.drawBitmap(pixels, x, y, null);
		pixels.recycle();
	}
}
