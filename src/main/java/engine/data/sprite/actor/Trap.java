package engine.data.sprite.actor;

import engine.GameCanvas;
import engine.fight.auto.AutoBattleController;
import engine.sprite.Attacker;
import engine.sprite.Chaser;
import engine.sprite.SpriteEntity;

/**
 * A trap on the floor (entry type 30). It waits in state 0 until the hero steps on it, then plays
 * state 1 once, whose hit frames hurt the hero inside its attack box. State n plays action n; entry
 * field 17 is its power.
 */
public final class Trap extends SpriteEntity implements Chaser {
    @Override
    protected final void initState() {
        this.setStartFrame((short) 0);
    }

    @Override
    protected final void refresh() {
        this.setTile(this.attributes[3]);
    }

    @Override
    public final void update() {
        if (GameCanvas.isPaused() || this.getLevelData() == null) {
            return;
        }
        ++this.frameCounter;
        AutoBattleController hero = GameCanvas.game.focus;
        if (this.attributes[3] == 0) {
            if (this.getTileBoundsOrEmpty().intersects(hero.getTileBoundsOrEmpty()) && this.isNear(hero)) {
                this.setStartFrame((short) 1);
            }
            return;
        }
        if (this.isPassable() && !this.isStill() && hero.canAct()
                && this.getTileBounds().intersects(hero.getTileBoundsOrEmpty()) && this.isNear(hero)) {
            hero.onHitBy(this, this.getFrameCode());
        }
        if (this.isIdle() && this.frameCounter != 1) {
            this.setStartFrame((short) 0);
        }
    }

    @Override
    public final int calcDamage(Attacker target) {
        return Math.max(1, this.attributes[17] - target.getDefense());
    }
}
