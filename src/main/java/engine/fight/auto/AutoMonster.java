package engine.fight.auto;

import engine.data.sprite.actor.Hero;
import engine.sprite.SpriteEntity;

/**
 * An enemy that chooses its own moves (FleeMonster, entry type 21). A hit that leaves it standing
 * sends it running away for the number of runs in entry field 27.
 */
public abstract class AutoMonster extends Hero {
    protected boolean fleeing;
    protected int fleeTimer;

    @Override
    protected abstract boolean isOutOfReach(SpriteEntity target);

    @Override
    protected abstract void updateState();

    @Override
    public final void onHitBy(SpriteEntity attacker, int dir) {
        super.onHitBy(attacker, dir);
        this.fleeing = this.hp > 0;
        this.fleeTimer = 0;
    }

    /**
     * Starts one more run (state 5) along the heading the hit left, away from the attacker, until
     * the runs are used up.
     */
    protected final boolean stillFleeing() {
        if (++this.fleeTimer > this.attributes[27]) {
            return false;
        }
        this.setStartFrame((short) 5);
        return true;
    }
}
