package engine.data;

import static engine.TestAssets.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.core.Rect2;
import app.core.TextPainter;
import app.core.font.BitmapFont;

import com.lm.fm.MidpTestRunner;

import engine.TestAssets;
import engine.TestAssets.Bytes;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The layout's own drawing (UiLayout): bars in color bands and the dialogue's typed text, on a
 * layout whose every cell is the rectangle 0, 0, 16, 11.
 */
@Config(application = Application.class)
@RunWith(MidpTestRunner.class)
public class UiLayoutTest {
	private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

	private final Image screen = Image.createImage(32, 16);
	private final TextPainter painter = TestAssets.painter(screen);

	@Before
	public void setUp() throws Exception {
		// No names, then 18 categories of 15 cells; fields 9 to 12 are x, y, width and height.
		Bytes layout = new Bytes().s(0, 18);
		for (int category = 0; category < 18; category++) {
			layout.s(15);
			for (int cell = 0; cell < 15; cell++) {
				layout.s(0, 0, 0, 0, 0, 0, 0, 0, 0, -168, -56, 16, 11, 0, 0, 0, 0, 0);
			}
		}
		// h.dat: a font of 16 px glyphs that holds none.
		TestAssets.install().put("/data/u.dat", layout.bytes()).put("/data/h.dat", new Bytes().b(16).s(0).bytes());
		BitmapFont.loadFont();
		UiLayout.getInstance().load("/data/u.dat", "/data/none.dat");
	}

	@Test
	public void rowsPastTheLastBandKeepTheLastColor() {
		// 11 rows in three colors leave two rows after the bands of three.
		UiLayout.drawVerticalBars(painter, new int[] {RED, GREEN, BLUE}, 0, 1, 1);
		assertEquals(BLUE, rgb(screen, 10, 10));

		UiLayout.drawBarsWithRect(painter, new int[] {GREEN, RED, GREEN}, new Rect2(0, 0, 16, 11), 1, 1);
		assertEquals(GREEN, rgb(screen, 12, 10));
	}

	@Test
	public void fullyShownTextGivesBackTheColorAndTheClip() {
		painter.getGraphics().setColor(0x123456);

		assertFalse(UiLayout.getInstance().drawTypedText(painter, "Hi", true));
		painter.getGraphics().fillRect(0, 0, 32, 16);

		assertEquals(0x123456, rgb(screen, 30, 14));
	}
}
