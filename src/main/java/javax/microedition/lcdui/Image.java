package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lm.fm.core.DeviceManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * A MIDP image held in an Android ARGB Bitmap. Images from resources or pixel arrays are
 * immutable; createImage(width, height) makes a mutable one, white, to draw on with getGraphics.
 */
public class Image {
	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes an image resource such as "/data/logo.png", opened through the device.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = DeviceManager.device.openResource(name);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Cannot decode " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return new Image(toBitmap(rgb, 0, width, width, height, processAlpha));
	}

	/**
	 * ARGB pixels into a new Bitmap; without processAlpha every pixel is made opaque.
	 */
	static Bitmap toBitmap(int[] rgb, int offset, int scanlength, int width, int height,
			boolean processAlpha) {
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			System.arraycopy(rgb, offset + row * scanlength, pixels, row * width, width);
		}
		if (!processAlpha) {
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] |= 0xFF000000;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public Graphics getGraphics() {
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
}
