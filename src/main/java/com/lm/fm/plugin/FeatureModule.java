package com.lm.fm.plugin;

/**
 * An optional part of the runtime that FeatureManager keeps track of.
 */
public interface FeatureModule {

	String getName();
}
