/*
 * Tracks the bound XService for the XApplication. On connect it stores the service taken from the
 * binder, and on disconnect it clears it, so application.service is null whenever no connection is
 * live.
 */
package com.lm.fm.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceConnector implements ServiceConnection {

	final XApplication application;

	ServiceConnector(XApplication application) {
		this.application = application;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast works only when the binder is a LocalServiceBinder; any other binder type
		// throws ClassCastException.
		application.service = ((LocalServiceBinder) service).getService();
		Log.d("DroidLibApplication", "DroidLibService is connected.");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		application.service = null;
		Log.d("DroidLibApplication", "DroidLibService is disconnected.");
	}

}
