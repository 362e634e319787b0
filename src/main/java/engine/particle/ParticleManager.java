/*
 * Keeps the live particle groups in two lists. New groups go to the pending list while UI layout
 * entry (0, 3) is visible, and to the active list otherwise. Each collect call gathers the
 * unfinished projectiles of one list and drops groups that have none left; each clear call
 * releases and empties one list. The single instance is created on the first getInstance call.
 */
package engine.particle;

import app.core.Point;
import engine.data.UiLayout;
import engine.sprite.Positioned;
import engine.sprite.SpriteEntity;

import java.util.Vector;

public final class ParticleManager {
    /**
     * Holds groups added while the layout entry is hidden; pending holds those added while it is
     * shown.
     */
    private Vector active;
    private static ParticleManager instance;
    private Vector pending;

    private ParticleManager() {
        this.active = new Vector();
        this.pending = new Vector();
    }

    /**
     * Attaches the group to a sprite. The visibility check runs at each call, so a group stays in
     * the list it entered even after the entry changes.
     */
    public final void addTo(final short kind, final SpriteEntity spriteEntity) {
        if (UiLayout.getInstance().isVisible(0, 3)) {
            this.pending.addElement(new ParticleGroup(kind, spriteEntity));
        }
        else {
            this.active.addElement(new ParticleGroup(kind, spriteEntity));
        }
    }

    /**
     * Same routing as addTo, for a group placed at a fixed point with no owner.
     */
    public final void addAt(final short kind, final Point point) {
        if (UiLayout.getInstance().isVisible(0, 3)) {
            this.pending.addElement(new ParticleGroup(kind, point));
        }
        else {
            this.active.addElement(new ParticleGroup(kind, point));
        }
    }

    /**
     * Used for child groups spawned by a projectile's frame event 9.
     */
    public final void addChild(final short kind, final Projectile projectile) {
        if (UiLayout.getInstance().isVisible(0, 3)) {
            this.pending.addElement(new ParticleGroup(kind, projectile));
        }
        else {
            this.active.addElement(new ParticleGroup(kind, projectile));
        }
    }

    /**
     * Releasing before removal nulls each projectile's fields, so projectiles returned by an
     * earlier collect must not be used afterwards.
     */
    public final void clearActive() {
        if (this.active.size() > 0) {
            for (byte i = 0; i < this.active.size(); ++i) {
                ((ParticleGroup)this.active.elementAt(i)).release();
            }
            this.active.removeAllElements();
        }
    }

    public final void clearPending() {
        if (this.pending.size() > 0) {
            for (byte i = 0; i < this.pending.size(); ++i) {
                ((ParticleGroup)this.pending.elementAt(i)).release();
            }
            this.pending.removeAllElements();
        }
    }

    /**
     * Returns null, never an empty array, when the list is empty or no group has a live
     * projectile, so callers must check.
     */
    public final Projectile[] collectActive() {
        if (this.active.size() > 0) {
            final byte[] emptyGroups = new byte[this.active.size()];
            // Projectiles from all groups share one buffer of 512 slots before being copied into
            // an array of the exact count.
            final Positioned[] collected = new Positioned[512];
            int count = 0;
            byte emptyCount = 0;
            for (byte groupIndex = 0; groupIndex < this.active.size(); ++groupIndex) {
                final Projectile[] alive = ((ParticleGroup)this.active.elementAt(groupIndex)).getAlive();
                if (alive.length <= 0) {
                    emptyGroups[emptyCount] = groupIndex;
                    ++emptyCount;
                }
                else {
                    System.arraycopy(alive, 0, collected, count, alive.length);
                    count += alive.length;
                }
            }
            // earlier removals shift the later indices down
            for (int removed = 0; removed < emptyCount; ++removed) {
                this.active.removeElementAt(emptyGroups[removed] - removed);
            }
            if (count > 0) {
                final Projectile[] result = new Projectile[count];
                System.arraycopy(collected, 0, result, 0, count);
                return result;
            }
            return null;
        }
        else {
            return null;
        }
    }

    public final Projectile[] collectPending() {
        if (this.pending.size() > 0) {
            final byte[] emptyGroups = new byte[this.pending.size()];
            final Positioned[] collected = new Positioned[512];
            int count = 0;
            byte emptyCount = 0;
            for (byte groupIndex = 0; groupIndex < this.pending.size(); ++groupIndex) {
                final Projectile[] alive = ((ParticleGroup)this.pending.elementAt(groupIndex)).getAlive();
                if (alive.length <= 0) {
                    emptyGroups[emptyCount] = groupIndex;
                    ++emptyCount;
                }
                else {
                    System.arraycopy(alive, 0, collected, count, alive.length);
                    count += alive.length;
                }
            }
            // Indices were recorded in ascending order, so subtracting the removal count keeps
            // them valid: empty groups 1 and 3 are removed at positions 1 and then 2.
            for (int removed = 0; removed < emptyCount; ++removed) {
                this.pending.removeElementAt(emptyGroups[removed] - removed);
            }
            if (count > 0) {
                final Projectile[] result = new Projectile[count];
                System.arraycopy(collected, 0, result, 0, count);
                return result;
            }
            return null;
        }
        else {
            return null;
        }
    }

    public static ParticleManager getInstance() {
        if (ParticleManager.instance == null) {
            ParticleManager.instance = new ParticleManager();
        }
        return ParticleManager.instance;
    }
}
