/*
 * An in-process Binder that hands clients the XService instance it was built with.
 */
package com.lm.fm.core;

import android.os.Binder;

public final class LocalServiceBinder extends Binder {

	final XService service;

	public LocalServiceBinder(XService service) {
		super();
		this.service = service;
	}

	final XService getService() {
		return this.service;
	}

}
