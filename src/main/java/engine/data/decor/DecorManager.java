/*
 * Keeps one shared list of decors in the order they were added. collectPending copies the list
 * into a new array without removing anything, so each call returns every decor added so far.
 */
package engine.data.decor;

import java.util.Vector;

public final class DecorManager {
    private static DecorManager instance;
    private final Vector decors = new Vector();

    public static DecorManager getInstance() {
        if(instance == null) {
            instance = new DecorManager();
        }
        return instance;
    }

    public final void add(Decor decor) {
        this.decors.addElement(decor);
    }

    /**
     * Null when there are none.
     */
    public final Decor[] collectPending() {
        if(this.decors.isEmpty()) {
            return null;
        }

        Decor[] pending = new Decor[this.decors.size()];
        this.decors.copyInto(pending);
        return pending;
    }
}
