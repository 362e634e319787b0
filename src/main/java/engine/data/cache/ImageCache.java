package engine.data.cache;

import java.util.Hashtable;

/**
 * Images kept from one screen to the next; loading a level drops them.
 */
public final class ImageCache {

    private static ImageCache instance;

    private Hashtable images = new Hashtable();

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public final void clear() {
        images.clear();
    }
}
