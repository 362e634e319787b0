/*
 * Process-wide singleton that finds the MIDlets shipped with the app and drives their lifecycle.
 * scanManifest parses manifest-style lines from an asset into a display-name-to-class map and an
 * attribute map, then loads the only MIDlet or offers a picker. loadMidlet instantiates the class
 * and takes its runner; destroyApp, pauseApp and resumeApp forward lifecycle events to that runner
 * and to DeviceManager.device, with the destroyed and paused flags keeping each transition from
 * repeating. setHost must come before scanManifest, which opens the asset and shows toasts through
 * the host.
 */
package com.lm.fm.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.lm.fm.contract.AppHost;
import com.lm.fm.contract.MidletRunner;
import com.lm.fm.contract.UrlOpener;
import com.lm.fm.plugin.gcf.util.UtilHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * 
 * Midlet双向触发器，对MIDlet使用者提供基本的统一的接口。
 * 
 */
public final class MidletManager {

	private static MidletManager instance;

	/**
	 * Maps display name to main class; the LinkedHashMap keeps manifest order, which decides the
	 * single-entry pick and the dialog order.
	 */
	Map midlets;
	String currentMainClass;
	private boolean paused = false;
	/**
	 * True until a MIDlet loads, and set again by destroyApp before it calls the runner, so a
	 * destroy runs at most once per load.
	 */
	private boolean destroyed = true;
	private AppHost host;
	private UtilHelper util;
	private MidletRunner runner;
	private UrlOpener urlOpener;

	private boolean autoStart = true;

	private Map manifestAttributes = new LinkedHashMap();

	private static final int[] keyStates = new int[100];

	private MidletManager() {
		midlets = new LinkedHashMap();
	}

	public static final MidletManager getInstance() {
		if (instance == null) {
			instance = new MidletManager();
		}
		return instance;
	}

	public static void initRecordStore(Activity activity) {
		RecordStore.initRecordStore(activity);
	}

	/**
	 * Records the runner as current before starting it; returns false, after logging, for a null
	 * runner or when startApp throws.
	 */
	private boolean startRunner(MidletRunner runner) {
		try {
			if (runner != null) {
				this.runner = runner;
				runner.startApp();

				FeatureManager.initFeatures();
			} else {
				Log.w("JAM", "Start Null MIDlet.");
				return false;
			}
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w("JAM", "StartApp exception!" + e.toString());
			return false;
		}
		Log.d("JAM", "StartApp " + runner.midlet.getClass().getName());

		return true;
	}

	/**
	 * Any reflection failure shows a toast and starts nothing, so a MIDlet that ran before is not
	 * started again; a null runner is only logged.
	 */
	final void loadMidlet(String mainClass) {
		try {
			// Needs a public no-argument constructor; any failure, including a class that is not a
			// MIDlet, ends in the catch.
			MIDlet application = (MIDlet) Class.forName(mainClass).newInstance();
			runner = application.getMidletAccess();
			FeatureManager.initFeatures();
			this.destroyed = false;
		} catch (Exception e) {
			Log.w("JAM", e.toString());
			host.showToast("No avaliable MIDLET", Toast.LENGTH_SHORT);
			return;
		}

		startRunner(runner);
	}

	public final String getAttribute(String name) {
		return (String) manifestAttributes.get(name);
	}

	public final void setUrlOpener(UrlOpener opener) {
		this.urlOpener = opener;
	}

	public final void setHost(XActivity host) {
		this.host = host;
	}

	public final void setUtil(UtilHelper util) {
		this.util = util;
	}

	/**
	 * Read items of MANIFEST.MF and run the midlet.
	 * 
	 **/
	public final void scanManifest() {
		try {
			InputStream mf = host.getActivity().getAssets().open("data/x.dat");

			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(mf, "UTF-8"));
			String line = "";
			Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");
			do {
				line = bufferReader.readLine();

				if (line == null) {
					break;
				}

				line.trim();

				// Lines without a colon are skipped; the key/value split uses the first colon, so
				// a value may itself contain colons.
				int p = line.indexOf(':');
				if (p < 0) {
					continue;
				}

				String key = line.substring(0, p).trim();
				String value = line.substring(p + 1).trim();

				// The pattern is searched in the whole line and needs a digit after the dash, so
				// MIDlet-1 is an entry while MIDlet-Name or MIDlet-Vendor go to the attributes.
				Pattern pattern = Pattern.compile("\\bMIDlet-\\d");
				Matcher match = pattern.matcher(line);
				if (match.find()) {
					String displayName = "";
					String iconName = "";
					String mainClass = "";
					// Splits at the first and last comma. For 'MIDlet-1: Demo, /i.png, a.b.Main'
					// the name is Demo, the icon /i.png and the class a.b.Main. With one comma, as
					// in 'Demo, a.b.Main', the icon is empty. With no comma the entry is skipped.
					int firstComma = value.indexOf(',');
					int lastComma = value.lastIndexOf(',');
					if (firstComma < 0 || lastComma < 0) {
						Log.w("JAM", ("The midlet " + key + ":" + value) + " where p1=" + firstComma + " p2=" + lastComma);
						continue;
					}
					displayName = value.substring(0, firstComma).trim();
					iconName = value.substring(firstComma + 1, lastComma).trim();
					mainClass = value.substring(lastComma + 1).trim();
					// A repeated display name replaces the earlier class but keeps its original
					// position in the map.
					midlets.put(displayName, mainClass);

					Log.d("JAM", "The midlet " + line + " has added.");
				} else {
					manifestAttributes.put(key, value);
				}
			} while (line != null);
			bufferReader.close();

			if (midlets.isEmpty()) {
				Log.w("JAM", "No midlets found in MANIFEST.MF.");
				Toast.makeText(host.getActivity(), "No avaliable MIDLET", Toast.LENGTH_LONG).show();
				return;
			}

			// A single MIDlet starts directly; two or more open a picker that leaves loading to
			// MidletChooser.
			if (midlets.size() == 1) {
				currentMainClass = (String) midlets.values().toArray()[0];

				if (autoStart) {
					loadMidlet(currentMainClass);
				}
			} else {
				String[] names = new String[midlets.keySet().size()];
				midlets.keySet().toArray(names);

				AlertDialog.Builder dlg = new AlertDialog.Builder(this.host.getActivity());
				dlg.setTitle("Start");
				dlg.setItems(names, new MidletChooser(this, names));
				dlg.create().show();
			}
		} catch (IOException e) {
			// A missing asset or a read error shows a toast; the maps keep whatever was parsed
			// before the failure.
			Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
			host.showToast("No avaliable MIDLET", 2000);
		}
	}

	public final boolean openUrl(String url) throws ConnectionNotFoundException {
		if (urlOpener != null) {
			return urlOpener.openUrl(url);
		} else {
			return false;
		}
	}

	public final void destroyApp() {
		try {
			// runner is not cleared here, so getRunner stays non-null after a destroy, and a later
			// XActivity.onCreate skips the manifest scan.
			if (runner != null && !destroyed) {
				destroyed = true;
				runner.destroyApp();
				FeatureManager.initFeatures();

				Log.d("JAM", "DestroyApp " + runner.midlet.getClass().getName());
			}
			// The two maps are cleared even when nothing was destroyed, but not when
			// runner.destroyApp throws, because the exception skips these lines.
			manifestAttributes.clear();
			midlets.clear();
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w("JAM", e.toString());
		}
	}

	public final void exit() {
		host.shutdown();
	}

	/**
	 * Acts only on the first pause of a loaded runner; DeviceManager.device must already be
	 * loaded, as XActivity.onCreate does.
	 */
	public final void pauseApp() {
		if (runner != null) {

			if (!paused) {
				paused = true;

				FeatureManager.initFeatures();

				if (DeviceManager.device.getCurrent() != null) {
					DeviceManager.device.pauseDisplay();
				}
				Log.d("JAM", "PauseApp " + runner.midlet.getClass().getName());
			}
		}
	}

	public final void resumeApp() {
		if (runner != null && paused) {
			paused = false;
			FeatureManager.initFeatures();

			Displayable current = DeviceManager.device.getCurrent();
			// Focus returns to the current view before the display resumes; without a current view
			// only the flag is cleared.
			if (current != null && current.getView() != null) {
				current.getView().requestFocus();
				DeviceManager.device.resumeDisplay();
			}

			Log.d("JAM", "ResumeApp " + runner.midlet.getClass().getName());
		}
	}

	public final MidletRunner getRunner() {
		return runner;
	}

	public final boolean isAutoStart() {
		return autoStart;
	}

	public final AppHost getHost() {
		return host;
	}

	public final UtilHelper getUtil() {
		return util;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isDestroyed() {
		return destroyed;
	}
}
