/*
 * Draws through TextPainter onto a 40x20 mutable image, white until painted, then reads single
 * pixels back as opaque ARGB ints to check fills, clipping, anchored and mirrored images and alpha
 * blending.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lm.fm.MidpTestRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

// A plain Application: XApplication's service binding is not what these tests are about.
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class TextPainterTest {
	private static final int BLUE = 0xFF0000FF;
	private static final int RED = 0xFFFF0000;
	private static final int GREEN = 0xFF00FF00;
	private static final int YELLOW = 0xFFFFFF00;

	private final Image image = Image.createImage(40, 20);
	private final TextPainter painter = new TextPainter(image.getGraphics());
	/** Two pixels: green, then yellow. */
	private final Image pair = Image.createRGBImage(new int[] { GREEN, YELLOW }, 2, 1, true);

	private int pixel(int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	@Test
	public void fillAndClip() {
		painter.fillBackground(0x0000FF);
		painter.setClip(new Rect2(0, 0, 10, 10));
		painter.fillBackground(0xFF0000);

		// The clip 0,0,10,10 covers x and y 0 to 9, so one step right or down from 9,9 stays blue.
		assertEquals(RED, pixel(9, 9));
		assertEquals(BLUE, pixel(10, 9));
		assertEquals(BLUE, pixel(9, 10));
	}

	@Test
	public void anchorAndMirroredRegion() {
		// RIGHT|BOTTOM at 40,20 subtracts the 2x1 size, so the image starts at 38,19.
		painter.drawImageAt(pair, 40, 20, Graphics.RIGHT | Graphics.BOTTOM);
		// Transform 2 is MIDP's TRANS_MIRROR.
		painter.drawImageRegion(pair, 0, 0, 2, 1, 2, 0, 0, 0);

		assertEquals(GREEN, pixel(38, 19));
		assertEquals(YELLOW, pixel(39, 19));
		assertEquals(YELLOW, pixel(0, 0));
		assertEquals(GREEN, pixel(1, 0));
	}

	@Test
	public void directGraphicsBlendsItsAlpha() {
		painter.fillBackground(0x0000FF);
		painter.fillTranslucentRect(0x80FFFFFF, new Rect2(10, 5, 10, 10));

		int blended = pixel(15, 10);
		assertEquals(0xFF, blended >>> 24);
		// Half-white over blue lifts red and green about halfway to 0xFF; one step of rounding is
		// allowed.
		assertEquals(0x80, blended >> 16 & 0xFF, 1);
		assertEquals(0x80, blended >> 8 & 0xFF, 1);
		assertEquals(0xFF, blended & 0xFF);
		// The rect spans x 10 to 19, so x 20 keeps the blue.
		assertEquals(BLUE, pixel(20, 10));
	}
}
