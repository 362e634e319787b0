/*
 * Bundles seven effect objects into one EffectBase, reached through the lazily created getInstance
 * singleton. Every lifecycle call (update, lateUpdate, render, renderOverlay, reset) is forwarded
 * to the members in the fixed order tint, cover, shake, blink, stun, queue, trail. The boolean
 * queries return true only when every member agrees, and stop at the first refusal. The other
 * public methods are thin setters that start or tune one member. toggleSpeed, clearAll and reset
 * also write the shared GameCanvas.frameRate.
 */
package engine.effect;

import app.core.Point;
import app.core.TextPainter;
import engine.GameCanvas;
import engine.sprite.Positioned;
import engine.sprite.SpriteEntity;
import engine.effect.kind.BlinkEffect;
import engine.effect.kind.CoverFade;
import engine.effect.kind.EffectQueue;
import engine.effect.kind.ShakeEffect;
import engine.effect.kind.StunEffect;
import engine.effect.kind.TintEffect;
import engine.effect.kind.TrailEffect;

public final class EffectManager extends EffectBase {
    private static EffectManager instance;

    private TintEffect tint = new TintEffect();
    private CoverFade cover = new CoverFade();
    private ShakeEffect shake = new ShakeEffect();
    private BlinkEffect blink = new BlinkEffect();
    private StunEffect stun = new StunEffect();
    private EffectQueue queue = new EffectQueue();
    private TrailEffect trail = new TrailEffect();
    /**
     * The order in which members are updated and drawn; all of them share the same painter each
     * pass, so trail is drawn last.
     */
    private EffectBase[] effects;

    private EffectManager() {
        // The size must match the members stored below; a member left out of this array would
        // receive no lifecycle calls or queries.
        EffectBase[] arr = new EffectBase[7];
        arr[0] = tint;
        arr[1] = cover;
        arr[2] = shake;
        arr[3] = blink;
        arr[4] = stun;
        arr[5] = queue;
        arr[6] = trail;
        effects = arr;
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    public final void setGlow(int value) {
        trail.setGlow(value);

    }

    public final void clearGlow(int value) {
        trail.clearGlow(value);

    }

    /**
     * Sets the CoverFade mode. 1 and 2 shrink the bars to nothing, 3 opens them to 16 and 4 opens
     * them to 160; any other value leaves them where they are.
     */
    public final void setBlinkCount(int phase) {
        cover.phase = phase;
    }

    /**
     * Switches between 24 and 12. Any current rate other than 24 ends at 24.
     */
    public static void toggleSpeed() {
        if (GameCanvas.frameRate == 24) {
            GameCanvas.frameRate = 12;
        } else {
            GameCanvas.frameRate = 24;
        }
    }

    /**
     * A zero argument keeps the current value, so (0, 30) changes only the duration.
     */
    public final void setTintParams(int strength, int duration) {
        if (strength != 0) {
            tint.strength = strength;
        }
        if (duration != 0) {
            tint.duration = duration;
        }
    }

    /**
     * Calling while a blink is still counting down stops it (remaining -1) and ignores the new
     * arguments. Only a call made after the blink has run out starts a new one.
     */
    public final void startBlink(int duration, int onValue, int offValue) {
        if (blink.remaining > 0) {
            blink.remaining = -1;
            return;
        }
        blink.remaining = duration;
        blink.onValue = onValue;
        blink.offValue = offValue;
    }

    public final void startBlinkFor(int duration, int value) {
        // An off value of -1 makes BlinkEffect paint onValue on every tick instead of alternating.
        startBlink(duration, value, -1);
    }

    /**
     * Resets only tint, blink and stun and restores the frame rate. Unlike reset, it leaves cover,
     * shake, queued effects and trail running.
     */
    public final void clearAll() {
        tint.reset();
        blink.reset();
        stun.reset();
        GameCanvas.frameRate = 24;
    }

    public final void releaseQueue() {
        queue.releaseHeld();
    }

    public final void clearQueue() {
        queue.clearHeld();
    }

    public final void showDamage(int damage, Point position) {
        queue.spawnSprites(1, damage, position);
    }

    public final void showCritDamage(int damage, Point position) {
        queue.spawnSprites(2, damage, position);
    }

    /**
     * Restarts a matching pending entry if one exists; otherwise it queues a new one at position.
     */
    public final void spawnTimed(int index, Point position) {
        queue.obtainEffect(index, position);
    }

    public final void showCombo(int count, Point position) {
        // Replaces any previous held group rather than adding to it.
        queue.spawnHeld(count, position);
    }

    public final void spawnEffect(int type, Point position) {
        queue.spawnSprite(type, position);
    }

    public final void spawnSprites(int type, int tag, Point position) {
        queue.spawnTagged(type, tag, position);
    }

    public final void spawnHit(Point position) {
        queue.spawnBurst(position);
    }

    public final void toggleFlag() {
        stun.toggled = !stun.toggled;
    }

    public final void enableFlag() {
        stun.enabled = true;
    }

    public final void disableFlag() {
        stun.enabled = false;
    }

    public final void resetShake() {
        // Same values as the ShakeEffect constructor. With remaining this large, the shake ends
        // only when amplitude has decayed to zero.
        shake.remaining = Integer.MAX_VALUE;
        shake.amplitude = 5;
    }

    /**
     * Only sprite entities are checked. Any other Positioned target is allowed without consulting
     * the members.
     */
    public final boolean allowsInput(Positioned target) {
        int i = 0;
        while (i < effects.length) {
            if (target instanceof SpriteEntity
                    && (!effects[i].allowsInput((SpriteEntity) target))) {
                return false;
            }

            i++;
        }

        return true;
    }

    @Override
    public final boolean allowsInput(SpriteEntity sprite) {
        // The cast selects the Positioned overload, so both entry points share one loop.
        return allowsInput((Positioned) sprite);
    }

    @Override
    public final boolean canAccept(SpriteEntity sprite) {
        int i = 0;
        while (i < effects.length) {
            if (!effects[i].canAccept(sprite)) {
                return false;
            }

            i++;
        }

        return true;
    }

    @Override
    public final boolean isIdle() {
        // Idle only when no member has work left; a single running effect, such as a blink, makes
        // the whole manager busy.
        int i = 0;
        while (i < effects.length) {
            if (!effects[i].isIdle()) {
                return false;
            }

            i++;
        }

        return true;
    }

    @Override
    public final void render(TextPainter painter) {
        int i = 0;
        while (i < effects.length) {
            effects[i].render(painter);
            i++;
        }

    }

    @Override
    public final void renderOverlay(TextPainter painter) {
        int i = 0;
        while (i < effects.length) {
            effects[i].renderOverlay(painter);
            i++;
        }

    }

    @Override
    public final void update() {
        int i = 0;
        while (i < effects.length) {
            effects[i].update();
            i++;
        }

    }

    @Override
    public final void lateUpdate() {
        int i = 0;
        while (i < effects.length) {
            effects[i].lateUpdate();
            i++;
        }

    }

    @Override
    public final void reset() {
        int i = 0;
        while (i < effects.length) {
            effects[i].reset();
            i++;
        }
        // Runs after the members reset, which undoes any toggleSpeed.
        GameCanvas.frameRate = 24;
    }

}
