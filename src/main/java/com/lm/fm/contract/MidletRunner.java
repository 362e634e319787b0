/*
 * Abstract bridge that holds a MIDlet so that MidletManager can start and destroy it through
 * startApp and destroyApp, which subclasses implement and which may throw
 * MIDletStateChangeException.
 */
package com.lm.fm.contract;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class MidletRunner {
	public MIDlet midlet;
	private CanvasListener canvasListener;

	public MidletRunner(MIDlet midlet) {
		this.midlet = midlet;
	}

	public abstract void startApp() throws MIDletStateChangeException;

	public abstract void destroyApp() throws MIDletStateChangeException;

	public void setCanvasListener(CanvasListener listener) {
		this.canvasListener = listener;
	}
}
