package javax.microedition.midlet;

import com.lm.fm.contract.MidletRunner;
import com.lm.fm.core.MidletManager;

/**
 * A MIDP application. MidletManager creates it by its no-argument constructor and drives it through
 * the MidletRunner that getMidletAccess returns.
 */
public abstract class MIDlet {

	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/**
	 * The runner's startApp and destroyApp call this MIDlet's own; destroyApp is unconditional.
	 */
	public MidletRunner getMidletAccess() {
		return new MidletRunner(this) {
			public void startApp() throws MIDletStateChangeException {
				MIDlet.this.startApp();
			}

			public void destroyApp() throws MIDletStateChangeException {
				MIDlet.this.destroyApp(true);
			}
		};
	}

	/**
	 * The MIDlet has ended: the host shuts down, without calling destroyApp again. While the
	 * manager is already destroying it, the manager's caller does the shutdown.
	 */
	public final void notifyDestroyed() {
		MidletManager manager = MidletManager.getInstance();
		if (!manager.isDestroyed()) {
			manager.exit();
		}
	}

	/**
	 * The MIDlet has paused itself: the manager pauses the display until the host resumes.
	 */
	public final void notifyPaused() {
		MidletManager.getInstance().pauseApp();
	}
}
