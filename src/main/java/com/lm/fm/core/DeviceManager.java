/*
 * Creates the single process-wide device driver. loadDevice instantiates MidpDevice by reflection,
 * reads a properties asset into it and stores it in the static device field, which MidletManager
 * and XActivity later use for pause, resume and release.
 */
package com.lm.fm.core;

import android.app.Activity;
import android.util.Log;

import com.lm.fm.plugin.DeviceDriver;
import com.lm.fm.plugin.midp.MidpDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class DeviceManager {
	private static String deviceType;

	public static DeviceDriver device;

	public static final DeviceDriver loadDevice(Activity host) {
		if (deviceType == null) {
			deviceType = "MIDPDevice";

		}

		try {
			device = MidpDevice.class.newInstance();
		} catch (IllegalAccessException e) {
			Log.w("DeviceManager", e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w("DeviceManager", e.toString());
			e.printStackTrace();
		}

		// If the asset cannot be opened or read, the exception is only logged, and loadConfig
		// still receives this Properties object, empty or partly filled.
		Properties config = new Properties();
		try {
			InputStream configFile;
			if (XActivity.getAppResources() != null) {
				configFile = XActivity.getAppResources().getAssets().open("data/f.dat");
			} else {
				configFile = host.getAssets().open("data/f.dat");
			}
			if (configFile != null) {
				config.load(configFile);
				configFile.close();
			}
		} catch (IOException e) {
			Log.w("DeviceManager", e.toString());
			e.printStackTrace();
		}

		device.loadConfig(config);

		return device;
	}
}
