package com.lm.fm.core;

import android.content.DialogInterface;

/**
 * Any button closes this dialog; the next Back asks for exit confirmation again.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	
	final XActivity activity;
	
	DismissClickListener(XActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.exiting = false;
	}

}
