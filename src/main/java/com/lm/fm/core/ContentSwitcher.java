/*
 * Replaces what the activity shows with a single view. It first hides the soft keyboard for every
 * tracked EditText. It then empties the shared overlay layout, adds the new view and records it as
 * the activity's root view. Finally it sets the overlay as the host activity's content and gives
 * the new view focus.
 */
package com.lm.fm.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Iterator;

final class ContentSwitcher implements Runnable {
	final XActivity activity;
	
	private final View contentView;
	
	ContentSwitcher(XActivity activity, View view) {
		this.activity = activity;
		contentView = view;
	}

	@Override
	public void run() {
		InputMethodManager inputmethodmanager = (InputMethodManager) XActivity.hostActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (Iterator iterator = activity.editTexts.iterator(); iterator.hasNext();) {
			EditText edittext = (EditText) iterator.next();
			// Flag 0 hides the keyboard without conditions, and each field's window token is read
			// while the field is still in the layout.
			inputmethodmanager.hideSoftInputFromWindow(
					edittext.getWindowToken(), 0);
		}

		activity.overlayLayout.removeAllViews();
		activity.overlayLayout.addView(contentView);
		activity.rootView = contentView;
		
		FeatureManager.initFeatures();
		XActivity.hostActivity.setContentView(activity.overlayLayout);
		FeatureManager.initFeatures();
		// Focus is requested last, once the view is part of the window content.
		contentView.requestFocus();
	}

}
