/*
 * Android activity that hosts the MIDlet runtime, implementing AppHost for system services,
 * toasts, overlays and shutdown, and UrlOpener for web and dial links. onCreate publishes itself
 * in static fields, binds itself to the MidletManager singleton, sets up record storage and a
 * full-screen, keep-screen-on window, loads the device drivers and, if no runner exists, scans the
 * manifest. Pause and resume are forwarded to MidletManager, the back key asks before exiting, and
 * shutdown releases the drivers and ends the process.
 */
package com.lm.fm.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lm.fm.contract.AppHost;
import com.lm.fm.contract.UrlOpener;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Main Activity of DroidLibrary
 *
 */
public class XActivity extends Activity implements Handler.Callback, AppHost, UrlOpener {

	/**
	 * Taken from the saved-state bundle in onCreate. On a first launch the bundle is null, so the
	 * lookup throws and is caught, and the previous value, initially null, stays.
	 */
	public static String resBase;

	/**
	 * Set by each onCreate, so a re-created activity replaces the destroyed one; the
	 * system-service getters dereference it directly, so they need onCreate to have run.
	 */
	public static Activity hostActivity;

	public static XActivity getInstance() {
		return instance;
	}

	private static Resources appResources;

	public static Resources getAppResources() {
		return appResources;
	}

	/**
	 * The same singleton survives activity re-creation, so a new activity rebinds the manager and
	 * keeps any loaded runner.
	 */
	MidletManager midletManager = MidletManager.getInstance();

	public final void confirmExit() {
		// exiting is set once the dialog is shown, and while it is true further calls show
		// nothing.
		if (!exiting) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("您确定要退出吗?");
			builder.setPositiveButton("是", new ConfirmClickListener(this));
			builder.setNegativeButton("否", new DismissClickListener(this));
			builder.setCancelable(false);

			AlertDialog dlg = builder.create();
			dlg.show();
			this.exiting = true;
		}
	}

	FrameLayout overlayLayout;
	View rootView;

	boolean exiting = false;
	public static XActivity instance;

	@Override
	public final void attachOverlay(View overlay) {
		// The overlay frame is built on the first call, opaque black and filling its parent, and
		// reused by later calls.
		if (overlayLayout == null) {
			overlayLayout = new FrameLayout(hostActivity);
			overlayLayout.setBackgroundColor(0xFF000000);
			overlayLayout.setId(0x2f44308a);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			overlayLayout.setLayoutParams(params);
		}

		// The view swap is posted to handler, which runs it on the main thread's looper, so
		// callers on other threads can use this method.
		handler.post(new ContentSwitcher(this, overlay));
	}

	ArrayList editTexts = new ArrayList();

	@Override
	public final void registerEditText(EditText text) {
		if (!editTexts.contains(text)) {
			editTexts.add(text);
		}
	}

	/**
	 * handleMessage returns false, so posted Runnables run as usual and plain messages fall
	 * through to Handler's default handling.
	 */
	private final Handler handler = new Handler(this);

	public final void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public final boolean openUrl(String url)
			throws ConnectionNotFoundException {
		 if(url.startsWith("http://")){
		 Uri uri=Uri.parse(url);
		 Intent it = new
		 Intent(Intent.ACTION_VIEW,uri);
		 startActivity(it);
		 }else if(url.startsWith("tel:")){
		 Uri uri=Uri.parse(url);
		 Intent it = new
		 Intent(Intent.ACTION_DIAL,uri);
		 startActivity(it);
		 }else {
			 Log.w("XActivity", "Not supported " + url);
			 throw new ConnectionNotFoundException(url);
		 }
		return true;
	}

	public final void shutdown() {
		// Teardown runs before finish: notifications 254 and 255 are cancelled, destroyFeatures
		// runs, both device drivers are released and the task registry is cleared. Both drivers
		// must have been loaded by onCreate.
		getNotificationManager().cancel(254);
		getNotificationManager().cancel(255);
		FeatureManager.destroyFeatures();
		DeviceManager.device.release();
		VirtualDeviceManager.device.release();
		TaskRegistry.clear();
		System.gc();

		this.finish();
		System.exit(0);
		Process.killProcess(Process.myPid());
	}

	public final Activity getActivity() {
		return hostActivity != null ? hostActivity : this;
	}

	public final AudioManager getAudioManager() {
		return (AudioManager) hostActivity
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public final TelephonyManager getTelephonyManager() {
		return (TelephonyManager) hostActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public final NotificationManager getNotificationManager() {
		return (NotificationManager) hostActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public final LocationManager getLocationManager() {
		return (LocationManager) hostActivity
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean handleMessage(Message msg) {
		return false;
	}

	public final ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) hostActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public final View getRootView() {
		return rootView;
	}

	public final Handler getHandler() {
		return handler;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FeatureManager.initFeatures();

		Log.d("XActivity", "onActivityResult:" + requestCode + "|" + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, the ChargeResult extra is parsed as an int inside a try, so a
		// missing or non-numeric value only prints a stack trace. Code 2 logs the result code, and
		// other codes are ignored.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle bundle = data.getExtras();
				Object obj = bundle.get("ChargeResult");

				try {
					int r = Integer.parseInt(obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			Log.d("JoyLibActivity", String.valueOf(resultCode));
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("XActivity", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;

		instance = this;

		Log.d("XActivity", "OnCreate.");
		try {
			resBase = savedInstanceState.getString("RES_BASE");
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
		// The host must be bound before scanManifest below, which opens its asset and shows toasts
		// through it.
		midletManager.setHost(this);
		Log.d("XActivity", "Bind Activity success.");
		midletManager.setUrlOpener(this);
		MidletManager.initRecordStore(hostActivity);
		Log.d("XActivity", "RMS initilized complete.");

		// Asks the VM for a 12 MiB minimum heap (12 * 1024 * 1024 bytes) and a 0.75 target heap
		// utilisation.
		VMRuntime.getRuntime().setMinimumHeapSize(12 * 1024 * 1024L);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		hostActivity.getWindow().setBackgroundDrawable(null);

		hostActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hostActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hostActivity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		// The registry is static, so the two holders are enqueued only while it is empty, normally
		// on the first onCreate of the process. Because enqueue inserts at the front,
		// ActivityHolderTwo ends up first.
		if (TaskRegistry.isIdle()) {
			TaskRegistry.enqueue(new ActivityHolderOne(instance));
			TaskRegistry.enqueue(new ActivityHolderTwo(instance));
		}

		// The real and virtual devices are loaded before the manifest scan can start a MIDlet;
		// pauseApp, resumeApp and shutdown use them.
		DeviceManager.loadDevice(hostActivity);
		Log.d("XActivity", "DeviceManager.loadDevice(this);");
		VirtualDeviceManager.initDevice(hostActivity);

		// A re-created activity whose process still holds a runner skips the scan and reuses the
		// running MIDlet.
		if (midletManager.getRunner() == null) {
			Log.d("XActivity", "No current MIDlet load. Start to request MIDlet Launcher.");
			midletManager.scanManifest();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d("XActivity", "OnDestroy.");
	}

	// 处理后退按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not repeat the prompt;
		// returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onLowMemory() {
		ActivityManager activityManager = (ActivityManager) hostActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		int myPid = Process.myPid();
		for (Iterator<RunningAppProcessInfo> it = processes.iterator(); it.hasNext();) {
			RunningAppProcessInfo info = it.next();
			// Kills each other running process whose importance value is above IMPORTANCE_SERVICE,
			// meaning ranked less important than a service, before the default handling.
			if (info.pid != myPid && info.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				Process.killProcess(info.pid);
				Log.d("XActivity", "Kill background process:"
						+ info.processName + " pid:" + info.pid);
			}
		}

		super.onLowMemory();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();

		midletManager.pauseApp();

		Log.d("XActivity", "OnPause.");
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	protected void onRestart() {
		super.onRestart();
		Log.d("XActivity", "OnRestart.");
	}

	protected void onResume() {
		super.onResume();
		midletManager.resumeApp();

		if (overlayLayout!= null) {
			overlayLayout.invalidate();
		}

		Log.d("XActivity", "OnResume.");
	}

	protected void onStart() {
		Log.d("XActivity", "OnStart.");
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
		Log.d("XActivity", "OnStop.");
	}
}
