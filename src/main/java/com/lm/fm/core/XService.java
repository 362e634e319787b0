/*
 * Bound service that returns a LocalServiceBinder on every bind; on creation it fetches the
 * MidletManager singleton, the same instance the activity uses in this process.
 */
package com.lm.fm.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class XService extends Service {

	private final IBinder binder = new LocalServiceBinder(this);
	private MidletManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("DroidLibService", "OnBind: " + intent);
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.manager = MidletManager.getInstance();

		Log.d("DroidLibService", "OnCreate");
	}

}
