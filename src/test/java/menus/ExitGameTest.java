/*
 * Drives the title's Back press through Android alert dialogs twice. The first dialog's negative
 * button closes it and keeps GameMain.instance. A new dialog's positive button must then reach
 * System.exit(0), clear GameMain.instance and finish the activity. The exit is caught by a
 * SecurityManager installed only around that click: its checkExit throws a SecurityException whose
 * message carries the status.
 */
package menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lm.fm.GameHarness;
import com.lm.fm.MidpTestRunner;

import engine.GameMain;
import engine.ui.scene.BattleScreen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.Permission;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Back asks before leaving; "No" keeps the game and Back asks again; "Yes" destroys the
 * MIDlet and shuts the app down (XActivity.shutdown, which ends in System.exit: trapped here).
 */
@RunWith(MidpTestRunner.class)
public class ExitGameTest {

	@Test
	public void backAsksNoStaysYesDestroysAndShutsDown() throws IOException {
		GameHarness.start();
		GameHarness.waitFor(BattleScreen.class);
		GameHarness.back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertTrue(ask.isShowing());
		GameHarness.shot("menus-exit-title");
		shot(ask, "menus-exit-asked");
		// The negative button closes the dialog without leaving, so the game instance must still
		// exist afterwards.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameHarness.pause(300);
		assertFalse(ask.isShowing());
		assertNotNull(GameMain.instance);

		GameHarness.back();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != ask && again.isShowing());
		// Both checkPermission overrides are empty so that no other permission check is refused
		// while the trap is installed; only checkExit throws.
		SecurityManager exitTrap = new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitTrap);
		String exit = null;
		try {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			GameHarness.pause(300);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Removed in finally so the trap never outlives this click, whether or not the exit
			// was reached.
			System.setSecurityManager(null);
		}
		assertTrue("System.exit(0) reached", "exit 0".equals(exit));
		assertNull(GameMain.instance);
		assertTrue(GameHarness.activity().isFinishing());
	}

	/** The dialog's own window (Android draws it over the game's view), as target/screens/NAME.png. */
	private static void shot(AlertDialog dialog, String name) throws IOException {
		// The dialog has its own window, so the game's screenshot does not contain it and it is
		// drawn separately.
		View view = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// getPixels and setRGB both use row-major ARGB ints with the width as stride, so the array
		// copies across unchanged, e.g. 400 by 200 gives 80000 ints.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
		ImageIO.write(image, "png", new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png"));
	}
}
