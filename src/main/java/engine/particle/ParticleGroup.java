/*
 * Holds one projectile per row of a particle table group, all created together from a sprite, a
 * point or a parent projectile. getAlive reports the projectiles not yet finished, and release
 * drops every reference once the group is discarded.
 */
package engine.particle;

import app.core.Point;
import engine.sprite.SpriteEntity;

public final class ParticleGroup {
    private Projectile[] projectiles;

    public final void release() {
        for (short i = 0; i < this.projectiles.length; ++i) {
            final Projectile projectile = this.projectiles[i];
            // After release the group's array is null, so no other method may be called on the
            // group.
            projectile.position = null;
            projectile.velocity = null;
            projectile.state = null;
            projectile.flags = null;
            this.projectiles[i] = null;
        }
        this.projectiles = null;
    }

    public ParticleGroup(final short kind, final SpriteEntity spriteEntity) {
        // The group size comes from the table, so the table must be loaded first; each projectile
        // gets its row index i.
        this.projectiles = new Projectile[ParticleTable.getGroup(kind).length];
        for (short i = 0; i < this.projectiles.length; ++i) {
            this.projectiles[i] = new Projectile(kind, spriteEntity, i);
        }
    }

    public ParticleGroup(final short kind, final Point point) {
        this.projectiles = new Projectile[ParticleTable.getGroup(kind).length];
        for (short i = 0; i < this.projectiles.length; ++i) {
            this.projectiles[i] = new Projectile(kind, point, i);
        }
    }

    public ParticleGroup(final short kind, final Projectile projectile) {
        this.projectiles = new Projectile[ParticleTable.getGroup(kind).length];
        for (short i = 0; i < this.projectiles.length; ++i) {
            this.projectiles[i] = new Projectile(kind, projectile, i);
        }
    }

    public final Projectile[] getAlive() {
        final Projectile[] alive = new Projectile[this.projectiles.length];
        int count = 0;
        for (int i = 0; i < this.projectiles.length; ++i) {
            // Bit 256 marks a finished projectile; with 4 projectiles of which one is finished,
            // the result has length 3.
            if (this.projectiles[i] != null && !this.projectiles[i].flags.has(256)) {
                alive[count] = this.projectiles[i];
                ++count;
            }
        }
        final Projectile[] result = new Projectile[count];
        System.arraycopy(alive, 0, result, 0, count);
        return result;
    }
}
