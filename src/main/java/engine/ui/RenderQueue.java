package engine.ui;

import java.util.Vector;

/**
 * Overlays waiting for the next HUD render pass.
 */
public final class RenderQueue {

    static Vector entries = new Vector();

    public static void reset() {
        entries.removeAllElements();
    }
}
