/*
 * Opens the title and checks its help widget by reading the private int fields "state" and
 * "pageStep" of the static BattleScreen.helpScreen through reflection. Cell 4/3 shows the pictures
 * (state 2), 4/4 the text (state 1) and 4/5 the options (state 3); state 0 means closed. In the
 * options, toggles 5/6 and 5/8 turn music and sound off, 5/5 and 5/7 turn them on, and 5/3 closes.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.data.UiLayout;
import engine.scene.menu.HelpScreen;
import engine.ui.scene.BattleScreen;
import engine.util.SoundManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The title's help: three pictures turned by taps, the help text, and the options panel
 * whose toggles switch music and sound.
 */
@RunWith(MidpTestRunner.class)
public class HelpGameTest {

	@Test
	public void picturesTextAndOptions() throws Exception {
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.pause(300);

		GameHarness.tapCell(4, 3);
		// Each centre tap advances pageStep 0, 1, 2; the third tap, after the last picture, closes
		// the help, which is why state is 0 after the loop.
		for (int page = 0; page < 3; page++) {
			GameHarness.pause(300);
			assertEquals(2, help("state"));
			assertEquals(page, help("pageStep"));
			GameHarness.shot("menus-help-picture-" + (page + 1));
			GameHarness.tap(256, 160);
		}
		GameHarness.pause(300);
		assertEquals(0, help("state"));

		GameHarness.tapCell(4, 4);
		GameHarness.pause(300);
		assertEquals(1, help("state"));
		GameHarness.shot("menus-help-text");
		GameHarness.tap(256, 160);
		GameHarness.pause(300);
		assertEquals(0, help("state"));

		GameHarness.tapCell(4, 5);
		GameHarness.pause(300);
		assertEquals(3, help("state"));
		GameHarness.tapCell(5, 6);
		GameHarness.tapCell(5, 8);
		GameHarness.pause(300);
		assertFalse(SoundManager.isMusicEnabled());
		assertFalse(SoundManager.isSoundEnabled());
		// The toggle cells mirror the state: with music off, cell 5/6 shows and 5/5 is hidden.
		assertTrue(UiLayout.getInstance().isVisible(5, 6) && !UiLayout.getInstance().isVisible(5, 5));
		GameHarness.shot("menus-help-options-off");
		GameHarness.tapCell(5, 5);
		GameHarness.tapCell(5, 7);
		GameHarness.pause(300);
		assertTrue(SoundManager.isMusicEnabled());
		assertTrue(SoundManager.isSoundEnabled());
		GameHarness.tapCell(5, 3);
		GameHarness.pause(300);
		assertEquals(0, help("state"));
	}

	/** A field of the title's help widget (BattleScreen.helpScreen). */
	private static int help(String name) throws Exception {
		Field screen = BattleScreen.class.getDeclaredField("helpScreen");
		screen.setAccessible(true);
		Field field = HelpScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		// get(null) works because helpScreen is static; getInt then reads the named field of that
		// widget.
		return field.getInt(screen.get(null));
	}
}
