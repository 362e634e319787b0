package javax.microedition.lcdui;

import com.lm.fm.contract.CanvasListener;
import com.lm.fm.core.DeviceManager;
import com.lm.fm.core.MidletManager;

import javax.microedition.midlet.MIDlet;

/**
 * The screen of the running MIDlet. There is one MIDlet, so there is one Display.
 */
public class Display {
	private static final Display display = new Display();

	private Display() {
	}

	public static Display getDisplay(MIDlet midlet) {
		return display;
	}

	/**
	 * Makes the canvas current: its listener goes to the runner and to the device (which then takes
	 * the keys, touches and drawing), the device's view is put on screen and the canvas is told it
	 * is shown.
	 */
	public void setCurrent(Displayable next) {
		CanvasListener listener = ((Canvas) next).listener;
		MidletManager manager = MidletManager.getInstance();
		manager.getRunner().setCanvasListener(listener);
		DeviceManager.device.setCurrent(listener);
		manager.getHost().attachOverlay(next.getView());
		listener.showNotify();
	}
}
