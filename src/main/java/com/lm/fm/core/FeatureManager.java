/*
 * Static registry of FeatureModule objects shared by the process; MidletManager and XActivity call
 * initFeatures at lifecycle steps and destroyFeatures at shutdown.
 */
package com.lm.fm.core;

import android.util.Log;

import com.lm.fm.plugin.FeatureModule;

import java.util.Iterator;
import java.util.Vector;

public final class FeatureManager {

	private static Vector features = new Vector();

	public static void initFeatures() {
		if (!features.isEmpty()) {
			Iterator i = features.iterator();
			while (i.hasNext()) {
				i.next();
			}
		}
	}

	/**
	 * Each element is cast to FeatureModule, so the vector may hold nothing else.
	 */
	protected static void destroyFeatures() {
		if (!features.isEmpty()) {
			Iterator i = features.iterator();
			while (i.hasNext()) {
				FeatureModule fm = (FeatureModule) i.next();
				Log.d("FeatureManager", fm.getName() + " has destroyed.");
			}
		}
	}
}
