package javax.microedition.lcdui;

import android.graphics.Bitmap;

import com.lm.fm.contract.CanvasListener;
import com.lm.fm.contract.ScreenSurface;
import com.lm.fm.core.DeviceManager;

/**
 * A MIDP canvas painted into the device's back buffer. Events from the device arrive through the
 * listener; they and paint run one at a time, never together.
 */
public abstract class Canvas extends Displayable {

	/**
	 * Handed to the device by Display.setCurrent. Canvas does not implement CanvasListener itself,
	 * since subclasses may narrow the callbacks to protected.
	 */
	final CanvasListener listener = new Listener();

	private volatile boolean repaintPending;

	protected Canvas() {
	}

	/**
	 * The canvas always covers the whole screen view: there is no title or ticker to hide.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public final void repaint() {
		repaintPending = true;
	}

	/**
	 * Runs a pending paint now, on the calling thread, into the device's back buffer with a fresh
	 * Graphics (full clip), then has the surface show the buffer.
	 */
	public final void serviceRepaints() {
		if (!repaintPending) {
			return;
		}
		repaintPending = false;
		ScreenSurface surface = DeviceManager.device.getSurface();
		Bitmap buffer = surface.getBitmap();
		synchronized (listener) {
			synchronized (buffer) {
				paint(new Graphics(buffer));
			}
		}
		surface.setDirtyRect(null);
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointer2Pressed(int x, int y) {
	}

	protected void pointer2Released(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	private final class Listener implements CanvasListener {

		public synchronized void keyPressed(int keyCode) {
			Canvas.this.keyPressed(keyCode);
		}

		/**
		 * Repeats have no MIDP counterpart this game uses.
		 */
		public void keyRepeated(int keyCode) {
		}

		public synchronized void keyReleased(int keyCode) {
			Canvas.this.keyReleased(keyCode);
		}

		public synchronized void pointerPressed(int x, int y) {
			Canvas.this.pointerPressed(x, y);
		}

		public synchronized void pointerDragged(int x, int y) {
			Canvas.this.pointerDragged(x, y);
		}

		public synchronized void pointerReleased(int x, int y) {
			Canvas.this.pointerReleased(x, y);
		}

		/**
		 * The canvas covers the whole view, so no touch falls outside it.
		 */
		public void pointerNotInRect(int x, int y) {
		}

		public synchronized void hideNotify() {
			Canvas.this.hideNotify();
		}

		public synchronized void showNotify() {
			Canvas.this.showNotify();
		}

		public void repaint() {
			Canvas.this.repaint();
		}

		public Displayable getCurrent() {
			return Canvas.this;
		}

		/**
		 * The device keeps no pointer state beyond the callbacks it makes.
		 */
		public void getCurrentPointer(int mode, int[] out1, int[] out2) {
		}

		public synchronized void pointer2Pressed(int x, int y) {
			Canvas.this.pointer2Pressed(x, y);
		}

		public synchronized void pointer2Released(int x, int y) {
			Canvas.this.pointer2Released(x, y);
		}
	}
}
