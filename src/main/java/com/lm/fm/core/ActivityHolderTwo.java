/*
 * A second PendingTask that only keeps a final reference to an XActivity.
 */
package com.lm.fm.core;

import com.lm.fm.contract.PendingTask;

final class ActivityHolderTwo implements PendingTask {
	final XActivity activity;

	ActivityHolderTwo(XActivity activity) {
		this.activity = activity;
	}
}
