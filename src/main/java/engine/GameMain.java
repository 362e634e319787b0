/*
 * MIDlet entry point: startApp records the instance, builds the GameCanvas on the first call only
 * and shows it, so a restart after pauseApp reuses the running canvas and its loop. The canvas's
 * show and hide callbacks set foreground, which gates its painting and input.
 */
package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMain extends MIDlet {
	/** 是否处于前台 */
	public static boolean foreground;
	public static GameMain instance;
	private GameCanvas canvas;

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		GameMain.instance.notifyDestroyed();
		GameMain.instance = null;
	}

	protected void pauseApp() {
		GameMain.instance.notifyPaused();
	}

	protected void startApp() throws MIDletStateChangeException {
		GameMain.instance = this;
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
		}
		Display.getDisplay(GameMain.instance).setCurrent(this.canvas);
	}
}
