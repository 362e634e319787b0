/*
 * Handles a tap in the MIDlet picker dialog by selecting that entry's main class and loading it
 * when auto-start is on.
 */
package com.lm.fm.core;

import android.content.DialogInterface;

final class MidletChooser implements DialogInterface.OnClickListener {
	private final String[] names;
	final MidletManager owner;

	MidletChooser(MidletManager manager, String[] names) {
		this.owner = manager;
		this.names = names;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// names is the same array passed to setItems, so which indexes it in dialog order.
		owner.currentMainClass = (String) owner.midlets.get(names[which]);

		if (owner.isAutoStart()) {
			owner.loadMidlet(owner.currentMainClass);
		}
	}

}
