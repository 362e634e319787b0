package engine.data.sprite.actor;

import app.core.Rect2;
import engine.GameCanvas;
import engine.data.Level;
import engine.fight.auto.AutoBattleController;
import engine.particle.ParticleManager;
import engine.particle.Projectile;
import engine.sprite.Attacker;
import engine.sprite.Chaser;
import engine.sprite.SpriteEntity;
import engine.sprite.motion.Direction;
import engine.util.GameUtils;
import engine.view.Camera;

/**
 * An enemy fighter (entry type 20) and the base of the enemies that count toward counter 7.
 * <p>
 * Its stats are offsets[0..9], the growth curve of entry field 29 at the level in field 30, in the
 * hero's stat order: 0 HP, 4 crit points (hit), 5 dodge points, 6 attack, 8 defense, 9 XP given.
 * States follow the hero's and state n plays action n - 3: 3 idle, 4 and 5 walk, 6 to 10 attack,
 * 21 dodge, 22 and 23 hit, 25 alert, 26 death.
 * <p>
 * Entry fields: 18 trigger, 19 spawn mode (0 enters once in view, 1/4/5 on its trigger), 21 and 22
 * the reach box around the hero, 23 and 24 the sight box around itself.
 */
public class Hero extends SpriteEntity implements Attacker, Chaser {
    protected boolean alerted;
    /**
     * Mirrors the sprite, so it walks backward, until the walk ends.
     */
    protected boolean reversed;
    protected int hp;

    @Override
    protected void initState() {
        this.level = this.attributes[30];
        this.offsets = new int[10];
        this.computeOffsets(this.attributes[29]);
        this.hp = this.offsets[0];
        this.setStartFrame((short) 3);
    }

    @Override
    protected void refresh() {
        this.setTile((short) (this.attributes[3] - 3));
    }

    @Override
    public boolean isFlipped() {
        return this.reversed != super.isFlipped();
    }

    /**
     * The frame's direction code is the step on both axes, so diagonal headings move too.
     */
    @Override
    protected void applyTileDirection() {
        int step = this.getTileDirection();
        if (step != 0) {
            this.moveByDirection(this.getFacing(), step, step);
        }
    }

    @Override
    public void update() {
        if (GameCanvas.isPaused()) {
            return;
        }
        if (this.getLevelData() != null) {
            this.applyTileDirection();
        }
        ++this.frameCounter;
        switch (this.attributes[3]) {
            case 3:
                this.updateState();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                this.attackTurn();
                // An attack then ends like a walk, back to idle when its animation is over.
            case 4:
            case 5:
            case 21:
            case 22:
            case 23:
                if (this.isIdle() && this.frameCounter != 1) {
                    this.reversed = false;
                    this.setStartFrame((short) 3);
                }
                break;
            case 25:
                if (this.isIdle() && this.frameCounter != 1) {
                    this.alerted = true;
                    this.setStartFrame((short) 3);
                }
                break;
            case 26:
                if (this.isIdle() && this.frameCounter != 1) {
                    this.die();
                }
                break;
        }
        // Frame event 9 fires the particle group code*16|value, as the hero's does.
        if (this.getLevelData() != null && this.isPassable() && this.getLevelData().getFrameEvent(this.attributes[7], this.animRange[0]) == 9) {
            ParticleManager.getInstance().addTo((short) (this.getFrameCode() * 16 | this.getFrameValue()), this);
        }
    }

    /**
     * Chooses the next state while idle: an alert on first sight, then a walk toward the hero
     * until it is within reach, then an attack.
     */
    protected void updateState() {
        AutoBattleController hero = GameCanvas.game.focus;
        if (!this.detects(hero)) {
            this.alerted = false;
            return;
        }
        if (!this.alerted) {
            this.setStartFrame((short) 25);
            return;
        }
        if (this.isOutOfReach(hero)) {
            this.setHeading(Direction.directionBetween(this.getPosition(), hero.getPosition()));
            this.setStartFrame((short) 4);
        } else {
            this.setHeading(Direction.directionBetween(this.getX(), hero.getX()));
            this.setStartFrame((short) (GameUtils.nextRandom(3) + 6));
        }
    }

    /**
     * True while the target is out of reach.
     */
    protected boolean isOutOfReach(SpriteEntity target) {
        return !new Rect2(target.getPosition(), this.attributes[21], this.attributes[22]).contains(this.getPosition());
    }

    protected final boolean detects(SpriteEntity target) {
        return target != null && new Rect2(this.getPosition(), this.attributes[23], this.attributes[24]).contains(target.getPosition());
    }

    /**
     * Walks and faces along a direction code; -1 keeps the current heading.
     */
    protected final void setHeading(byte heading) {
        if (heading != -1) {
            this.setFacing(heading);
            this.setDirection(heading);
        }
    }

    // On a hit frame, the attack box tries the hero: a roll of 50 plus a fifth of the crit points,
    // less the hero's dodge and never below 20, lands it; otherwise the hero dodges.
    private void attackTurn() {
        AutoBattleController hero = GameCanvas.game.focus;
        if (this.getLevelData() != null && this.isPassable() && hero.canAct()
                && this.getTileBounds().intersects(hero.getTileBoundsOrEmpty()) && this.isNear(hero)) {
            if (GameUtils.rollPercent(Math.max(20, 50 + this.offsets[4] / 5 - hero.getDodge()))) {
                hero.onHitBy(this, this.getFrameCode());
            } else {
                hero.onDodge(this);
            }
        }
    }

    /**
     * The death animation has ended: the enemy leaves play, gives back its share of counter 7 and
     * its XP to the hero.
     */
    private void die() {
        this.flags.clear(24);
        this.flags.set(8192);
        Level.removeEnemy();
        GameCanvas.game.focus.addExperience(this.offsets[9]);
    }

    /**
     * Its particles hit the hero they touch.
     */
    @Override
    public void onBounds(Rect2 area, Projectile projectile) {
        AutoBattleController hero = GameCanvas.game.focus;
        if (hero.canAct() && area.intersects(hero.getTileBoundsOrEmpty())) {
            hero.onHitBy(this, 0);
            projectile.onHit(hero);
        }
    }

    @Override
    public final int calcDamage(Attacker target) {
        return Math.max(1, this.offsets[6] - target.getDefense() + GameUtils.nextRandom(10) - 5);
    }

    @Override
    public final boolean canAct() {
        return !this.flags.has(8192) && this.attributes[3] != 26;
    }

    @Override
    public final int getDodge() {
        return this.offsets[5] / 5;
    }

    @Override
    public final int getDefense() {
        return this.offsets[8];
    }

    /**
     * Takes the damage the attacker deals, turns to it and backs away from it; no HP left starts
     * the death state.
     */
    @Override
    public void onHitBy(SpriteEntity attacker, int dir) {
        if (attacker instanceof Chaser) {
            this.hp -= ((Chaser) attacker).calcDamage(this);
            this.setFacing(Direction.directionBetween(attacker.getX(), this.getX()));
            this.setFacingX(Direction.directionBetween(this.getX(), attacker.getX()));
            this.reversed = false;
            this.setStartFrame((short) (this.hp <= 0 ? 26 : (dir == 0 ? 22 : 23)));
        }
    }

    @Override
    public final void onDodge(SpriteEntity attacker) {
        this.setFacingX(Direction.directionBetween(this.getX(), attacker.getX()));
        this.setStartFrame((short) 21);
    }

    /**
     * A waiting enemy with spawn mode 0 joins once its position is in view.
     */
    public final boolean isReady() {
        return this.getSpawnMode() == 0 && Camera.getInstance().limitRect.contains(this.getPosition());
    }

    public final boolean matchesTrigger(int trigger) {
        return this.attributes[18] == trigger;
    }

    public final short getSpawnMode() {
        return this.attributes[19];
    }

    /**
     * Takes up play again after a pause, from its idle choice.
     */
    public final void resolve() {
        this.reversed = false;
        this.setStartFrame((short) 3);
    }
}
