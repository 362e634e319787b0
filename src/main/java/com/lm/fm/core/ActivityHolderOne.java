/*
 * Holds one XActivity reference as a PendingTask and has no behavior of its own.
 */
package com.lm.fm.core;

import com.lm.fm.contract.PendingTask;

final class ActivityHolderOne implements PendingTask {
	final XActivity activity;
	
	ActivityHolderOne(XActivity activity) {
		this.activity = activity;
	}

}
