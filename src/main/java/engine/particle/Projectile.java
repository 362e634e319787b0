/*
 * Moves and animates one particle described by a table row. Attribute 1 selects the animation
 * template, 2 the moving animation and 6 the stopped one; 4 and 5 give the launch angle and speed,
 * 7 and 8 the per-update acceleration, 9 and 10 the draw offset, 11 the initial flags and 12 a
 * start delay. Each update advances the animation and fires frame events and sounds. It then
 * stops, finishes or moves the particle, reporting its hit box to any owner. Rendering draws the
 * current frame at the offset, mirrored when bit 64 is set.
 */
package engine.particle;

import app.core.Point;
import app.core.Rect2;
import app.core.TextPainter;
import engine.data.GameResources;
import engine.data.anim.HeroSpec;
import engine.sprite.Attacker;
import engine.sprite.Positioned;
import engine.sprite.Spawnable;
import engine.sprite.SpriteEntity;
import engine.sprite.motion.FlagSet;
import engine.view.Camera;
import engine.effect.EffectManager;
import engine.util.GameUtils;
import engine.util.SoundManager;
import engine.util.Trig;

public final class Projectile implements Spawnable, Positioned {
    short kind;
    // bit 64: mirrored, 128: stopped, 256: finished
    FlagSet flags;
    SpriteEntity owner;
    /**
     * state[0] is the frame passed to drawing and events; state[1] must be 0 for events and sounds
     * to fire.
     */
    short[] state;
    short index;
    Point position;
    /**
     * Number of updates still to skip before the particle draws or moves.
     */
    short delay;
    Point velocity;

    @Override
    public final Point getPosition() {
        return this.position;
    }

    @Override
    public final short getType() {
        return 0;
    }

    private short[] loadAttributes() {
        return ParticleTable.getAttributes(this.kind, this.index);
    }

    public Projectile(final short kind, final SpriteEntity owner, final short index) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        final short[] attributes = this.loadAttributes();
        this.delay = attributes[12];
        // Velocity is speed attribute 5 scaled by the Trig cosine and sine of angle attribute 4,
        // then divided by 100; the y part is negated.
        this.velocity = new Point(attributes[5] * Trig.cos(attributes[4]) / 100, -attributes[5] * Trig.sin(attributes[4]) / 100);
        this.state = new short[2];
        this.flags = new FlagSet(attributes[11]);
        this.position = owner.getPosition();
        // An owner whose facingX is 0 mirrors the particle, negating its x offset, x step and hit
        // box.
        if (this.owner.getFacingX() == 0) {
            this.flags.set(64);
        }
    }

    /**
     * With no owner, hit areas are never reported and facingX is not consulted.
     */
    public Projectile(final short kind, final Point position, final short index) {
        this.kind = kind;
        this.index = index;
        final short[] attributes = this.loadAttributes();
        this.delay = attributes[12];
        this.velocity = new Point(attributes[5] * Trig.cos(attributes[4]) / 100, -attributes[5] * Trig.sin(attributes[4]) / 100);
        this.state = new short[2];
        this.flags = new FlagSet(attributes[11]);
        this.position = position;
    }

    /**
     * A child inherits the parent's owner and position; with no owner it is not mirrored.
     */
    public Projectile(final short kind, final Projectile projectile, final short index) {
        this.kind = kind;
        this.owner = projectile.owner;
        this.index = index;
        final short[] attributes = this.loadAttributes();
        this.delay = attributes[12];
        this.velocity = new Point(attributes[5] * Trig.cos(attributes[4]) / 100, -attributes[5] * Trig.sin(attributes[4]) / 100);
        this.state = new short[2];
        this.flags = new FlagSet(attributes[11]);
        this.position = projectile.position;
        if (this.owner != null && this.owner.getFacingX() == 0) {
            this.flags.set(64);
        }
    }

    /**
     * Bit 128 switches from the moving animation in attribute 2 to the stopped one in attribute 6;
     * a value of -1 means nothing to draw.
     */
    private short getAnimId() {
        final short[] attributes = this.loadAttributes();
        if (this.flags.has(128)) {
            return attributes[6];
        }
        return attributes[2];
    }

    private HeroSpec getTemplate() {
        return GameResources.getInstance().animations[this.loadAttributes()[1]];
    }

    @Override
    public final void render(final TextPainter textPainter, Point add, final boolean flipped) {
        if (this.delay > 0 || this.flags.has(256)) {
            return;
        }
        final short templateId = this.loadAttributes()[1];
        if (this.getAnimId() == -1) {
            return;
        }
        // Mirroring negates only the x offset; the y offset from attribute 10 applies unchanged.
        if (this.flags.has(64)) {
            add = add.add(new Point(-this.loadAttributes()[9], this.loadAttributes()[10]));
        }
        else {
            add = add.add(new Point(this.loadAttributes()[9], this.loadAttributes()[10]));
        }
        final HeroSpec heroSpec = GameResources.getInstance().animations[templateId];
        if (heroSpec != null) {
            heroSpec.draw(textPainter, this.getAnimId(), this.state[0], add, this.flags.has(64));
        }
    }

    public final void onHit(final Attacker attacker) {
        // Particles with flag bit 2 ignore hits. Otherwise the particle stops and its animation
        // restarts from frame 0, so the stopped animation plays from its start.
        if (attacker == null || this.flags.has(2)) {
            return;
        }
        this.flags.set(128);
        this.state[0] = 0;
        this.state[1] = 0;
    }

    @Override
    public final short getY() {
        return (short)this.position.y;
    }

    @Override
    public final void update() {
        if (this.flags.has(256)) {
            return;
        }
        // A delay of 3 skips three updates, so the particle first acts on the fourth.
        if (this.delay > 0) {
            --this.delay;
            return;
        }
        final HeroSpec template = this.getTemplate();
        if (this.getAnimId() != -1) {
            template.advanceFrame(this.getAnimId(), this.state);
            final boolean frameReady = this.getTemplate().hasFrameFlag(this.getAnimId(), this.state[0]);
            // Events fire only when state[1] is 0 and hasFrameFlag agrees. Event 9 packs
            // group*16|index, so group 2, index 3 gives kind 35.
            if (this.state[1] == 0 && frameReady) {
                switch (template.getFrameEvent(this.getAnimId(), this.state[0])) {
                    case 2: {
                        EffectManager.getInstance().resetShake();
                        break;
                    }
                    case 9: {
                        ParticleManager.getInstance().addChild((short)(template.getFrameCode(this.getAnimId(), this.state[0]) * 16 | template.getFrameValue(this.getAnimId(), this.state[0])), this);
                        break;
                    }
                }
            }
        }
        final short templateId = this.loadAttributes()[1];
        final short animId = this.getAnimId();
        final short frame = this.state[0];
        // Sounds are looked up by template, animation and frame; a negative lookup means no sound.
        if (this.state[1] == 0) {
            final short lookup = SoundManager.getInstance().getLookup(templateId, animId, frame);
            if (lookup >= 0) {
                SoundManager.getInstance().playEffect(lookup);
            }
        }
        // A stopped particle finishes once its animation is back at frame 0 with state[1] at 0, or
        // at once when it has no stopped animation.
        if (this.flags.has(128) && ((this.state[0] == 0 && this.state[1] == 0) || this.loadAttributes()[6] == -1)) {
            this.flags.set(256);
        }
        else if (!this.flags.has(128)) {
            // Rect type 1 of the frame, shifted to the particle's position, is tested against the
            // camera's target area; leaving that area finishes the particle.
            final short[] box = GameResources.getInstance().animations[templateId].getFrameRect((byte)1, this.getAnimId(), this.state[0]);
            GameUtils.addOffset(box, (short)this.position.x, (short)this.position.y);
            if (!new Rect2(box).intersects(Camera.getInstance().targetArea)) {
                this.flags.set(256);
            }
            else if (!this.flags.has(16) && this.state[0] == 0 && this.state[1] == 0) {
                this.flags.set(128);
            }
        }
        if (!this.flags.has(128)) {
            // The hit box uses rect type 2 of the moving animation in attribute 2. A box with
            // equal x corners or equal y corners is empty and is not reported.
            final short[] hitBox = GameResources.getInstance().animations[templateId].getFrameRect((byte)2, this.loadAttributes()[2], this.state[0]);
            if (hitBox[0] != hitBox[2] && hitBox[1] != hitBox[3]) {
                final Rect2 bounds = new Rect2(hitBox);
                if (this.flags.has(64)) {
                    bounds.flip();
                }
                final Point origin = new Point(this.position.x, this.position.y);
                Point add;
                if (this.flags.has(64)) {
                    add = origin.add(new Point(-this.loadAttributes()[9], this.loadAttributes()[10]));
                }
                else {
                    add = origin.add(new Point(this.loadAttributes()[9], this.loadAttributes()[10]));
                }
                bounds.setX(bounds.getX() + add.x);
                bounds.setY(bounds.getY() + add.y);
                // Only particles with an owner report their hit box, through the owner's onBounds.
                if (this.owner != null) {
                    this.owner.onBounds(bounds, this);
                }
            }
        }
        if (!this.flags.has(128)) {
            // Position moves by the current velocity before the acceleration from attributes 7 and
            // 8 is added. So an x speed of 5 with x acceleration 1 moves 5, then 6, then 7.
            this.position = this.position.add(new Point(this.flags.has(64) ? (-this.velocity.x) : this.velocity.x, this.velocity.y));
            this.velocity = this.velocity.add(new Point(this.loadAttributes()[7], this.loadAttributes()[8]));
        }
    }
}
