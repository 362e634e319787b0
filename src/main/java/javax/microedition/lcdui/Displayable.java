package javax.microedition.lcdui;

import android.view.View;

import com.lm.fm.core.DeviceManager;

/**
 * Something the Display can show. On Android every Displayable is shown by the device's screen
 * view.
 */
public abstract class Displayable {

	/**
	 * The view showing this Displayable.
	 */
	public View getView() {
		return DeviceManager.device.getSurface().getView();
	}
}
