package com.lm.fm.plugin;

import java.io.IOException;

/**
 * On-screen controls drawn over the device's screen.
 */
public interface VirtualDevice {

	void init() throws IOException;

	void release();
}
