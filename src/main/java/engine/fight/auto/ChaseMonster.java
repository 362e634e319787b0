/*
 * Deals contact damage to the focused hero: each unpaused update, a passable, non-still monster
 * whose tile bounds overlap the hero's calls the hero's onHitBy with its frame code once it is
 * near. Damage is attribute 17 minus the hero's defense.
 */
package engine.fight.auto;

import engine.GameCanvas;
import engine.sprite.Attacker;
import engine.sprite.Chaser;
import engine.sprite.SpriteEntity;

public final class ChaseMonster extends SpriteEntity implements Chaser {
    protected boolean moved;

    @Override
    protected final void refresh() {
        this.setTile((short)0);
    }

    @Override
    protected final void initState() {
        this.setStartFrame((short)0);
        this.setTile((short)0);
    }

    @Override
    public final int calcDamage(final Attacker attacker) {
        // Damage never goes below 1: attribute 17 of 10 against defense 12 gives 1, and against
        // defense 4 gives 6.
        return Math.max(1, this.attributes[17] - attacker.getDefense());
    }

    @Override
    public final void update() {
        if (GameCanvas.isPaused()) {
            return;
        }
        // Cleared first so that it reads true only when this update landed a hit.
        this.moved = false;
        if (!this.isPassable() || this.isStill()) {
            return;
        }
        final SpriteEntity hero = GameCanvas.game.focus;
        final Attacker attacker = (Attacker)hero;
        if (!attacker.canAct() || !this.getTileBounds().intersects(hero.getTileBoundsOrEmpty())) {
            return;
        }
        if (this.isNear(hero)) {
            attacker.onHitBy(this, this.getFrameCode());
            this.moved = true;
        }
        final boolean moved = this.moved;
    }
}
