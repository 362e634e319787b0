package com.lm.fm.plugin;

/**
 * The virtual devices VirtualDeviceManager can create.
 */
public final class VirtualDevices {

	/**
	 * No on-screen controls: the game draws its own touch pad, so there is nothing to set up or
	 * free.
	 */
	public static class DefaultVirtualDevice implements VirtualDevice {

		public void init() {
		}

		public void release() {
		}
	}
}
