/*
 * Contract the host activity fulfils for the MIDlet runtime. It supplies the Activity, the root
 * view, the main-thread Handler and the Android system services, and it accepts requests to show
 * toasts, attach an overlay view, register edit fields and shut the application down. XActivity
 * implements it, and MidletManager holds it as its host.
 */
package com.lm.fm.contract;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

public interface AppHost {

	/**
	 * 返回应用程序宿主Activity
	 * 
	 * @return Activity
	 */
	Activity getActivity();

	/**
	 * 关闭应用程序
	 */
	void shutdown();

	/**
	 * 显示Toast消息内容
	 */
	void showToast(String text, int duration);

	/**
	 * 向宿主Activity添加自定义的View
	 */
	void attachOverlay(View overlay);

	/**
	 * 返回应用程序窗口Root View
	 */
	View getRootView();

	/**
	 * 返回Android消息线程
	 */
	Handler getHandler();

	AudioManager getAudioManager();

	TelephonyManager getTelephonyManager();

	ConnectivityManager getConnectivityManager();

	NotificationManager getNotificationManager();

	LocationManager getLocationManager();

	void registerEditText(EditText text);
}
