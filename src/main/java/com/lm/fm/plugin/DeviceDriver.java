package com.lm.fm.plugin;

import com.lm.fm.contract.CanvasListener;
import com.lm.fm.contract.ScreenSurface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Displayable;

/**
 * The device a MIDlet runs on: its screen, its input and its resources.
 */
public interface DeviceDriver {

	/**
	 * Settings read from the asset data/f.dat.
	 */
	void loadConfig(Properties config);

	/**
	 * Opens a MIDP resource path such as "/data/w.dat".
	 */
	InputStream openResource(String path) throws IOException;

	/**
	 * The surface that shows the device's screen; its bitmap is the back buffer.
	 */
	ScreenSurface getSurface();

	/**
	 * Makes the listener's Displayable the one shown and the one that gets the input.
	 */
	void setCurrent(CanvasListener listener);

	Displayable getCurrent();

	void pauseDisplay();

	void resumeDisplay();

	void release();
}
