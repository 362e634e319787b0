package com.lm.fm.plugin.gcf.util;

/**
 * Helpers of the connection framework that MidletManager can hold; the game uses none.
 */
public class UtilHelper {

}
