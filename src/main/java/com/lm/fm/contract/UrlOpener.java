/*
 * Strategy that MidletManager.openUrl delegates to; XActivity implements it with intents.
 */
package com.lm.fm.contract;

import javax.microedition.io.ConnectionNotFoundException;

public interface UrlOpener {
	boolean openUrl(String url) throws ConnectionNotFoundException;
}
