/*
 * Application that binds XService with BIND_AUTO_CREATE when the process starts, so the service is
 * created and stays up while bound, and unbinds it in onTerminate using the same connection
 * object.
 */
package com.lm.fm.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public class XApplication extends Application {
	XService service;

	private ServiceConnection serviceConnection = new ServiceConnector(this);

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("DroidLibApplication", "onCreate.");
		this.bindService(new Intent(this, XService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("DroidLibApplication", "onTerminate.");
		this.unbindService(serviceConnection);
	}
}
