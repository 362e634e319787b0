/*
 * Keeps two lists of QueuedEffect entries that renderOverlay moves, draws and sounds every frame.
 * pending holds one-shot effects, and held holds a single group of screen-fixed entries started by
 * spawnHeld. Spawn methods build a new Point from the given one, so later changes to the caller's
 * point do not move an effect. Finished entries are removed inside process, and when the held list
 * empties there, the static listener's load() is called. update, lateUpdate and reset do nothing.
 */
package engine.effect.kind;

import app.core.Point;
import app.core.TextPainter;
import engine.data.GameResources;
import engine.util.GameUtils;
import engine.util.SoundManager;
import engine.view.Camera;
import engine.effect.EffectBase;

import java.util.Vector;

public final class EffectQueue extends EffectBase {
    private Vector pending;
    private Vector held;
    /**
     * Static, so a single listener is shared by every queue; it is called when a held group
     * finishes.
     */
    public static Loader listener;

    public EffectQueue() {
        pending = new Vector();
        held = new Vector();
    }

    @Override
    public final void update() {

    }

    public final void spawnTagged(int type, int tag, Point position) {
        Point point = new Point(position.x, position.y);
        QueuedEffect queuedEffect = new QueuedEffect((byte) tag, point, type);
        pending.insertElementAt(queuedEffect, pending.size());
    }

    public final void spawnSprites(int kind, int value, Point position) {
        SpriteBatch[] batches = SpriteBatch.create(kind, value, position);
        int i = 0;
        while (i < batches.length) {
            pending.insertElementAt(batches[i], pending.size());
            i++;

        }

    }

    public final void spawnSprite(int type, Point position) {
        Point point = new Point(position.x, position.y);
        QueuedEffect queuedEffect = new QueuedEffect((byte) type, point);
        pending.insertElementAt(queuedEffect, pending.size());
    }

    public final void spawnBurst(Point position) {
        Point point = new Point(position.x, position.y);
        QueuedEffect queuedEffect = new QueuedEffect((byte) (GameUtils.nextRandom(5) + 2), point);
        pending.insertElementAt(queuedEffect, pending.size());
    }

    public final QueuedEffect obtainEffect(int index, Point pos) {
        int i = 0;
        while (i < pending.size()) {
            QueuedEffect queuedEffect =
                    (QueuedEffect) pending.elementAt(i);
            // Reuses an entry with type 3 and this tag instead of adding a second one. Zeroing
            // both args restarts it, and it keeps its old position, so pos is used only for a new
            // entry.
            if (queuedEffect.type == 3
                    && queuedEffect.tag == index) {
                queuedEffect.args[1] = (queuedEffect.args[0] = 0);
                return queuedEffect;
            }

            i++;
        }

        Point point = new Point(pos.x, pos.y);
        QueuedEffect queuedEffect2 =
                new QueuedEffect((byte) index, point);
        pending.insertElementAt(queuedEffect2, pending.size());
        return queuedEffect2;
    }

    public final void spawnHeld(int count, Point position) {
        // Only one held group exists at a time. Starting a new one discards the previous group
        // without calling the listener.
        held.removeAllElements();
        Point point = new Point(position.x, position.y);
        QueuedEffect spawnFx = new QueuedEffect((byte) 0, point);
        spawnFx.held = true;
        // Held entries are drawn at the given coordinates without applying the camera offset.
        spawnFx.cameraRelative = false;
        held.insertElementAt(spawnFx, held.size());
        SpriteBatch[] batches = SpriteBatch.create(count, point);
        for (int index = 0; index < batches.length; index++) {
            batches[index].held = true;
            batches[index].cameraRelative = false;
            held.insertElementAt(batches[index], held.size());
        }

    }

    @Override
    public final void renderOverlay(TextPainter painter) {
        // Pending entries are processed first, so the held group is drawn over them.
        if (pending.size() > 0) {
            process(painter, pending);
        }
        if (held.size() <= 0) {
            return;
        }
        process(painter, held);
        // Reached only when the group had entries before this pass. The listener therefore fires
        // once, on the frame the last entry finishes, and never after clearHeld.
        if (held.size() == 0
                && listener != null) {
            listener.load();
        }
    }

    // Moves, draws and plays every effect in the stack and drops the finished ones.
    private static void process(TextPainter painter, Vector stack) {

        // Read once per pass; camera-relative entries are converted against this position with
        // Point.relativeTo.
        Point offset = Camera.getInstance().position;
        byte deadCount = 0;
        // Finished entries are collected in ascending order and removed only after the loop, so
        // the indices stay valid while iterating.
        int[] deadIndices = new int[stack.size()];
        for (int i = 0; i < stack.size(); i++) {
            QueuedEffect qe =
                    (QueuedEffect) stack.elementAt(i);
            // Velocity is added to the stored position, so the drift builds up frame after frame.
            // The camera shift is applied only to the drawing copy.
            qe.position.y += qe.velocity;
            Point pos = new Point(qe.position.x, qe.position.y);
            if (qe.cameraRelative) {
                pos = pos.relativeTo(offset);
            }

            // A held entry is drawn each pass but removed only when testSlot is false and
            // advanceSlot is true.
            if (qe.held) {
                GameResources.getInstance().drawSlot(painter, qe.type, qe.tag, pos, qe.args);
                if (!GameResources.getInstance().testSlot(
                        qe.type, qe.tag, qe.args)
                        && GameResources.getInstance().advanceSlot(
                        qe.type, qe.tag, qe.args)) {
                    int slot = GameResources.getInstance()
                            .getSlotIndex(qe.type);
                    short frame = qe.args[0];
                    // A sound is looked up only while args[1] is 0, by slot, tag and frame
                    // args[0]. A negative lookup means no sound plays.
                    if (qe.args[1] == 0) {
                        short lookup = SoundManager.getInstance()
                                .getLookup(slot, qe.tag, frame);
                        if (lookup >= 0) {
                            SoundManager.getInstance()
                                    .playEffect(lookup);
                        }
                    }
                    deadIndices[deadCount++] = i;
                }
            } else {
                int slot = GameResources.getInstance()
                        .getSlotIndex(qe.type);
                short frame = qe.args[0];
                if (qe.args[1] == 0) {
                    short lookup = SoundManager.getInstance()
                            .getLookup(slot, qe.tag, frame);
                    if (lookup >= 0) {
                        SoundManager.getInstance()
                                .playEffect(lookup);
                    }
                }

                if (GameResources.getInstance().updateSlot(
                        painter, qe.type, qe.tag, pos,
                        qe.args, false)) {
                    deadIndices[deadCount++] = i;
                }
            }
        }

        for (int j = 0; j < deadCount; j++) {
            // Each earlier removal shifts later entries down by one, so j is subtracted. With dead
            // indices 1 and 3, element 1 is removed, then element 2, which was originally 3.
            stack.removeElementAt(deadIndices[j] - j);
        }
    }

    public final void releaseHeld() {
        if (held.size() <= 0) {
            return;
        }
        int i = 0;
        while (i < held.size()) {
            QueuedEffect qe = (QueuedEffect) held.elementAt(i);
            // The entries stay in the held list. With the flag cleared, process finishes them
            // through the non-held branch, and the listener then fires.
            qe.held = false;
            i++;
        }
        return;
    }

    public final void clearHeld() {
        if (held.size() <= 0) {
            return;
        }
        // Drops the group at once. renderOverlay then returns early, so the listener is not
        // called.
        held.removeAllElements();
        return;
    }

    @Override
    public final void lateUpdate() {

    }

    @Override
    public final void reset() {

    }

}
