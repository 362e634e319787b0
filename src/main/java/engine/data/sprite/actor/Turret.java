package engine.data.sprite.actor;

import app.core.Rect2;
import engine.GameCanvas;
import engine.fight.auto.AutoBattleController;
import engine.fight.auto.Obstacle;
import engine.particle.ParticleManager;
import engine.particle.Projectile;
import engine.sprite.Attacker;
import engine.sprite.Chaser;
import engine.sprite.SpriteEntity;
import engine.sprite.motion.Direction;

/**
 * A fixed gun (entry types 31 to 33) the hero cannot walk through. Every field-18 ticks it turns to
 * the hero and plays state 1, whose frame event 9 fires particles; they hurt the hero they touch.
 * State n plays action n; entry field 17 is its power.
 */
public final class Turret extends SpriteEntity implements Chaser, Obstacle {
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
        if (this.attributes[3] == 0) {
            if (this.frameCounter >= this.attributes[18]) {
                this.setFacingX(Direction.directionBetween(this.getX(), GameCanvas.game.focus.getX()));
                this.setStartFrame((short) 1);
            }
            return;
        }
        if (this.isPassable() && this.getLevelData().getFrameEvent(this.attributes[7], this.animRange[0]) == 9) {
            ParticleManager.getInstance().addTo((short) (this.getFrameCode() * 16 | this.getFrameValue()), this);
        }
        if (this.isIdle() && this.frameCounter != 1) {
            this.setStartFrame((short) 0);
        }
    }

    @Override
    public final void onBounds(Rect2 area, Projectile projectile) {
        AutoBattleController hero = GameCanvas.game.focus;
        if (hero.canAct() && area.intersects(hero.getTileBoundsOrEmpty())) {
            hero.onHitBy(this, 0);
            projectile.onHit(hero);
        }
    }

    @Override
    public final int calcDamage(Attacker target) {
        return Math.max(1, this.attributes[17] - target.getDefense());
    }
}
