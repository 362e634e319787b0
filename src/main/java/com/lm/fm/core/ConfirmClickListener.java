/*
 * Handles clicks on the exit confirmation dialog. BUTTON1, the positive button, destroys the app
 * through the midlet manager and then shuts the activity down.
 */
package com.lm.fm.core;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final XActivity activity;
	
	ConfirmClickListener(XActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button leaves the app running.
		if (which == DialogInterface.BUTTON1) {
			activity.midletManager.destroyApp();
			activity.shutdown();
		}
	}

}
