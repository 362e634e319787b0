/*
 * Opens a file descriptor for an Android asset, returning null and printing the stack trace when
 * opening fails.
 */
package engine.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

// Android asset file utility
public final class AssetLoader {

	public static AssetFileDescriptor openAssetFd(Context ctx, String path) {
		AssetFileDescriptor afd = null;
		try {
			afd = ctx.getAssets().openFd(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return afd;
	}
}
