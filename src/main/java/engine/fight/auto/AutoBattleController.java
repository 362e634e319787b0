/*
 * Drives a hero sprite through a state machine whose state code sits in attributes[3]. Each update
 * reads a packed action from a SlotSelector, moves the sprite or changes its state, runs melee hit
 * checks in the attack and skill states, handles animation frame events and times the overheat
 * phase. Melee hits feed a timed combo counter. The counter raises damage through parallel
 * threshold and reward tables, and once it reaches a static combo count it starts overheat.
 * Levels, equipment slots and upgrades write into a 20-entry stats array, where the primary values
 * at indices 2 to 5 also push derived values through the add helpers. load and save must keep the
 * same field order, and initState must run before either.
 */
package engine.fight.auto;

import android.util.Log;

import com.lm.kof.dx.MainActivity;

import app.core.Point;
import app.core.Rect2;
import app.core.TextPainter;
import engine.data.GameData;
import engine.data.GameResources;
import engine.data.UiLayout;
import engine.data.anim.HeroSpec;
import engine.particle.ParticleManager;
import engine.particle.Projectile;
import engine.data.skill.SkillBar;
import engine.data.skill.SkillSlot;
import engine.sprite.Attacker;
import engine.sprite.Chaser;
import engine.sprite.Positioned;
import engine.sprite.SpriteEntity;
import engine.sprite.motion.Direction;
import engine.GameCanvas;
import engine.support.CritSoundHelper;
import engine.support.KeyState;
import engine.selection.SlotSelector;
import engine.ui.TouchPad;
import engine.util.GameUtils;
import engine.util.SoundManager;
import engine.view.Camera;
import engine.effect.EffectManager;
import engine.effect.kind.EffectQueue;
import engine.effect.kind.Loader;
import engine.screen.BaseScreen;
import engine.ui.scene.ResultScreen;
import engine.ui.scene.ShopScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Serves both as a target (canAct, onHitBy, onDodge, getDefense, getDodge are called on Attacker
 * references) and as a damage source (calcDamage is reached through a Chaser cast in onHitBy).
 */
public final class AutoBattleController extends SpriteEntity implements Attacker, Chaser {
    /**
     * Ascending combo counts paired index by index with comboRewards; getComboBonusPercent scans
     * both from the end, so this order must stay ascending.
     */
    private static int[] comboThresholds;
    private static final int[] comboRewards;
    /**
     * Combo count at which update starts overheat; being static, startOverheat and endOverheat
     * change it for every instance at once, to 10 and 50.
     */
    private static int overheatCombo;
    private static final Loader sharedLoader;
    /**
     * Milliseconds within which the next hit extends the combo: 2000 after the first hit, plus 150
     * per later hit, capped at 10000; drawOverlay shows what remains of it.
     */
    private int cooldownMs;
    private long lastHitTime;
    private long overheatStart;
    /**
     * Set by attackTarget and cleared only at the start of autoAttackTurn, so states that skip
     * autoAttackTurn keep the last value; update reads it to hold the sub-frame counter and to
     * gate frame event 3.
     */
    private boolean landedHit;
    /**
     * Set by calcDamage when a crit rolls; autoAttackTurn reads it after its loop to pick the
     * sound.
     */
    private boolean landedCrit;
    /**
     * Set when attack is pressed during a chain step (states 6 to 10) and consumed when that step
     * goes idle.
     */
    private boolean chainPending;
    /**
     * Toggled by frame event 1; it inverts isFlipped and negates tile moves in applyTileDirection,
     * and setStartFrame and isIdle clear it.
     */
    private boolean reversed;
    /**
     * Per-stat-type draw states handed to the hero's draw call; setSlotState creates it lazily and
     * reloadSlots drops it.
     */
    private short[] slotStates;
    public int heroIndex;
    public SkillBar skillBar;
    /**
     * stats[0] and stats[1] cap the pools stats[10] and stats[11]; 2 to 5 are primary values
     * feeding 6, 7 and 12 to 14; 17 to 19 hold carry remainders; 8 is returned by getDefense, 9 is
     * the experience threshold, 12 the crit chance, 13 the hit chance and 14 the dodge value.
     */
    public int[] stats;
    public int turnCount;
    public int experience;
    public short attributePoints;
    /**
     * Decoded each update from the selector value: the high byte is the type, the low byte the
     * argument.
     */
    private byte actionType;
    private byte actionArg;
    private SlotSelector keySelector;
    /**
     * Hits in the current window; cleared by a broken chain, by being hit, or by resetCombo.
     */
    private short comboCount;
    short[] overheatAnim = new short[2];
    /**
     * Overheat length in milliseconds; extendOverheat adds 5000 per call and save and load persist
     * it.
     */
    private long overheatLimit = 10000L;
    /**
     * Set by startOverheat and cleared by endOverheat; while set, onHitBy skips the HP loss and
     * normalMode stays false.
     */
    public boolean autoMode = false;
    /**
     * tryRelease charges skill cost only while this is true; update forces it false during
     * overheat.
     */
    public boolean normalMode = true;
    private boolean overheated = false;
    /**
     * Counts overheat triggers in the current chain; it is zeroed when the chain breaks or this
     * hero is hit, so one chain starts overheat only once.
     */
    private int hitsLeft = 0;
    /**
     * defenseLevel also sets the divisor in the per-use skill cost stats[1] / (defenseLevel + 4).
     */
    private int defenseLevel = 0;
    private int attackLevel = 0;
    /**
     * Time of the last low-pool warning in tryRelease, limiting the message to one per second.
     */
    private long lastWarnTime = 0L;

    /**
     * Scans the thresholds from the highest down and returns the reward of the first one the combo
     * has reached. With 120 hits, 400 and 200 are passed over and 100 matches, giving 10; with 30
     * hits the index runs below zero and the result is 0.
     */
    private int getComboBonusPercent() {
        if (comboCount > 0) {
            int idx = comboThresholds.length;
            do {
                if (--idx < 0) {
                    return 0;
                }
            } while (comboCount < comboThresholds[idx]);
            return comboRewards[idx];
        }
        return 0;
    }

    private void useAutoSkill() {
        // Runs only for action type 4 while the game is not paused; actionArg picks the
        // quick-skill slot.
        if (actionType == 4 && !GameCanvas.isPaused()) {
            short skillIdx = skillBar.getSkill(0, actionArg);
            // Quick skills come from page 0, so their cooldown index page*5+slot is the slot itself.
            if (skillIdx != -1 && skillBar.isUnlocked(skillIdx) && !skillBar.isCoolingDown(actionArg)) {
                short cost = GameData.skills[skillIdx][GameData.skillCostIndex];
                // With a positive cost, addHpAndDefense takes off this same fraction of stats[1]
                // rather than the cost itself: with stats[1] at 400 and defenseLevel 0, the skill
                // needs and spends 100.
                if (stats[11] >= stats[1] / (defenseLevel + 4)) {
                    addHpAndDefense(0, -cost);
                    short duration = GameData.skills[skillIdx][GameData.skillCooldownIndex];
                    skillBar.setCooldownEnd(actionArg, duration * 1000L + System.currentTimeMillis());
                    // Skill indices map to states in groups of three: indices 0 to 2 give state
                    // 11, 3 to 5 give state 12.
                    setStartFrame((short) (skillIdx / 3 + 11));
                }
            }
        }
    }

    private void applySlotEffect(byte slotIndex) {
        // The packed value holds the skill id in the high 16 bits and the slot index in the low
        // 16, or is -1 when the slot is empty; 0x00070002 means skill 7 in slot 2.
        int slotData = skillBar.unequip(slotIndex);
        if (slotData != -1) {
            short skillId = (short) (slotData >> 16 & 0xffff);
            SkillSlot slot = skillBar.getSlot(skillId);
            slot.removeStats(slotData & 0xffff, stats);
            slot.release(slotData & 0xffff);
            String statText = GameData.itemEffects[skillId][2];
            if (statText != null && !statText.equals("")) {
                // The first two characters are the stat type digits, so "0512" gives type 5;
                // non-digit text makes parseInt throw NumberFormatException.
                int statType = Integer.parseInt(statText.substring(0, 2));
                setSlotState(statType, 0);
            }
            // Removing an item can lower stats[0] or stats[1], so the current pools are clamped
            // back under them.
            if (stats[10] > stats[0]) {
                stats[10] = stats[0];
            }
            if (stats[11] > stats[1]) {
                stats[11] = stats[1];
            }
        }
    }

    private static void addAttack(int[] stats, int amount) {
        stats[6] += amount;
    }

    /**
     * Adds to stats[index] and, for the primary indices 2 to 5, pushes the same amount into their
     * derived stats; other indices change only themselves. A bonus of 7 to index 4 with an empty
     * remainder raises stats[4] by 7 and stats[12] and stats[13] by 1, leaving 2 in stats[18].
     */
    public static void addStatBonus(int[] stats, int index, int amount) {
        stats[index] += amount;
        switch (index) {
            case 2:
                addAttack(stats, amount);
                return;
            case 3:
                addSpeed(stats, amount);
                return;
            case 4:
                addCrit(stats, amount);
                return;
            case 5:
                addDodge(stats, amount);
                return;
            default:
                return;
        }
    }

    private void useActionItem() {
        if (!GameCanvas.isPaused()) {
            // Only arguments other than 2 and 3 change the horizontal facing; the full facing
            // always takes the argument before state 5 starts.
            if (actionArg != 2 && actionArg != 3) {
                setFacingX(actionArg);
            }
            setFacing(actionArg);
            setStartFrame((short) 5);
        }
    }

    /**
     * Melee hit check for the current frame, run only when level data exists and isPassable is
     * true. Each active Attacker that can act, overlaps this sprite's tile bounds and passes
     * isNear gets its own hit roll. One sound is then chosen for the whole frame.
     */
    private void autoAttackTurn() {
        landedHit = false;
        landedCrit = false;
        if (getLevelData() != null && isPassable()) {
            for (int spriteIndex = 0; spriteIndex < GameCanvas.game.activeCount; spriteIndex++) {
                SpriteEntity target = GameCanvas.game.sprites[GameCanvas.game.activeIndices[spriteIndex]];
                if (target != null && (target instanceof Attacker)) {
                    Attacker attacker = (Attacker) target;
                    if (attacker.canAct()
                            && getTileBounds().intersects(target.getTileBoundsOrEmpty())) {
                        if (isNear((Positioned) target)) {
                            // The argument is stats[13] minus the target's dodge, never below 20.
                            // When rollPercent returns true the target is hit through
                            // attackTarget; otherwise its onDodge is called.
                            boolean landed = GameUtils.rollPercent(Math.max(20, stats[13] - attacker.getDodge()));
                            if (!landed) {
                                attacker.onDodge(this);
                            } else {
                                attackTarget(attacker);
                            }
                        }
                    }
                }
            }
            if (!landedHit) {
                CritSoundHelper.triggerCrit(false);
            } else if (landedCrit) {
                CritSoundHelper.triggerCrit(true);
            } else {
                // nextDouble stays below 1, so the product stays below 5 and the truncated sound
                // id is one of 65 to 69.
                int randomSound = (int) (65.0d + (new Random().nextDouble() * 5.0d));
                SoundManager.getInstance().playEffect(randomSound);
                Log.d("MusicHelper", "normal act:" + randomSound);
            }
        }
    }

    private void attackTarget(Attacker targetUnit) {
        // Each landed hit adds 1 to the stats[11] pool, capped at stats[1].
        addHpAndDefense(0, 1);
        targetUnit.onHitBy(this, getFrameCode());
        long now = System.currentTimeMillis();
        // Setting lastHitTime here makes the window test pass with zero elapsed time, even when
        // cooldownMs is still 0 after resetCombo.
        if (comboCount == 0) {
            lastHitTime = now;
        }
        if (now - lastHitTime <= cooldownMs) {
            comboCount++;
            // Trace: the first hit sets 2000 (the line below overrides the 150 step), a second
            // within 2000 ms gives 2150, a third 2300, up to 10000.
            cooldownMs = Math.min(cooldownMs + 150, 10000);
            if (comboCount == 1) {
                cooldownMs = 2000;
            }
            lastHitTime = now;
            if (comboCount > 1) {
                short displayCount = comboCount;
                // The combo number is drawn at the center of layout rect (8, 36) and only from the
                // second hit on.
                Rect2 comboRect = UiLayout.getInstance().getRect(8, 36);
                EffectManager.getInstance().showCombo(displayCount,
                    new Point(comboRect.getCenterX(), comboRect.getCenterY()));

                ResultScreen.recordCombo(displayCount);
            }
        } else {
            // A hit after the window breaks the chain; this hit is not counted, and the next one
            // restarts the count at 1.
            comboCount = 0;
            hitsLeft = 0;
            EffectManager.getInstance().releaseQueue();
        }
        EffectManager.getInstance().spawnHit(((SpriteEntity) targetUnit).getPosition());
        landedHit = true;
    }

    /**
     * Each point adds 2 to stats[7]; stats[17] takes (old + amount) % 2, which is stored but not
     * carried into stats[7]. Amount 3 with stats[17] at 0 adds 6 and leaves 1.
     */
    private static void addSpeed(int[] stats, int amount) {
        int speedBuffer = stats[17] + amount;
        stats[7] += amount * 2;
        stats[17] = speedBuffer % 2;
    }

    /**
     * Stores the value in the high byte of the packed short with a low byte of 0, so 12 becomes
     * 3072; the short cast keeps only the low 16 bits. Nothing is stored while slotStates cannot
     * be created.
     */
    private void setSlotState(int statType, int value) {
        int packed;
        if (slotStates == null && heroIndex != -1) {
            slotStates = getLevelData().createSlotStates();
        }
        if (slotStates != null) {
            packed = 0 | value << 8;
            slotStates[statType] = (short) packed;
        }
    }

    /**
     * Every 5 points add 1 to both stats[12] and stats[13]; the remainder stays in stats[18] for
     * the next call. With 3 stored and 4 added, the buffer is 7: each stat gains 1 and 2 remain.
     * Negative amounts truncate toward zero, so the remainder can go negative.
     */
    private static void addCrit(int[] stats, int amount) {
        int critBuffer = stats[18] + amount;
        stats[13] += critBuffer / 5;
        stats[12] += critBuffer / 5;
        stats[18] = critBuffer % 5;
    }

    /**
     * Same carry scheme as addCrit: each 5 points raise stats[14] by 1, with the remainder kept in
     * stats[19].
     */
    private static void addDodge(int[] stats, int amount) {
        int dodgeBuffer = stats[19] + amount;
        stats[14] += dodgeBuffer / 5;
        stats[19] = dodgeBuffer % 5;
    }

    private void applyStatText(short skillId) {
        // The text holds a two-digit type followed by the value, so "0512" calls setSlotState(5,
        // 12).
        String statLabel = GameData.itemEffects[skillId][2];
        if (statLabel != null && !statLabel.equals("")) {
            int statType = Integer.parseInt(statLabel.substring(0, 2));
            int statValue = Integer.parseInt(statLabel.substring(2));
            setSlotState(statType, statValue);
        }
    }

    @Override
    protected final void applyTileDirection() {
        // Code 0 means no move; otherwise the sprite moves along its facing by the code, negated
        // while reversed.
        int tileCode = getTileDirection();
        if (tileCode != 0) {
            moveByDirection(getFacing(), reversed ? -tileCode : tileCode, 0);
        }
    }

    public final boolean canUpgradeDefense() {
        // True while defenseLevel is at most 7, so upgrades guarded by this stop at level 8.
        return defenseLevel + 1 < 9;
    }

    public final boolean canUpgradeAttack() {
        // True while attackLevel is at most 3, so upgrades guarded by this stop at level 4.
        return attackLevel + 1 < 5;
    }

    public final int getDefenseLevel() {
        return defenseLevel;
    }

    public final int getAttackLevel() {
        return attackLevel;
    }

    public final void upgradeAttack() {
        // Level n adds n * 200 to stats[0] and refills stats[10]; four levels add 200 + 400 + 600
        // + 800 = 2000.
        attackLevel++;
        stats[0] += attackLevel * 200;
        stats[10] = stats[0];
    }

    public final void upgradeDefense() {
        // Level n adds n * 50 to stats[1] and refills stats[11]; eight levels add 1800. The higher
        // level also enlarges the skill cost divisor.
        defenseLevel++;
        stats[1] += defenseLevel * 50;
        stats[11] = stats[1];
    }

    public final void extendOverheat() {
        overheatLimit += 5000L;
    }

    public final void startOverheat() {
        // Lowers the static overheat trigger to 10 and resets skill cooldowns with the bar on page
        // 1.
        autoMode = true;
        normalMode = false;
        overheatCombo = 10;
        resetSkills();
    }

    public final void endOverheat() {
        autoMode = false;
        normalMode = true;
        // The bar is restored to page 0 only when ShopScreen.hasBonus is false; the static trigger
        // returns to 50 either way.
        if (!ShopScreen.hasBonus()) {
            skillBar.setPage((short) 0);
            skillBar.restore();
            skillBar.setPage((short) 0);
        }
        overheatCombo = 50;
    }

    public final void resetCombo() {
        // hitsLeft is left as it is here, unlike a chain break or being hit.
        comboCount = 0;
        cooldownMs = 0;
        EffectManager.getInstance().clearQueue();
        UiLayout.getInstance().setVisible(8, 36, true);
    }

    public final void flushOverheat() {
        // Acts only while overheated; update calls it before clearing overheated.
        if (overheated) {
            EffectManager.getInstance().disableFlag();
            engine.ui.Camera.getInstance().reset();
        }
    }

    public final void resetSkills() {
        // Page 1 is the page tryRelease reads during overheat, since it uses skillBar.getPage.
        skillBar.resetCooldowns();
        skillBar.unlockAll();
        skillBar.setPage((short) 1);
    }

    public final void advanceStage() {
        level++;
        experience = 0;
        attributePoints += 5;
        // Later levels add the growth difference between the previous and the new level. The first
        // level instead adds its whole growth values, then derives the dependent stats from the
        // primary values in stats[2..5].
        if (level != 1) {
            int prevLevel = level - 1;
            short currLevel = level;
            int[] growthDeltas = new int[10];
            int index = 0;
            for (int i = 0; i < 10; i++) {
                short coefA = GameData.growthTable[0][i][0];
                short coefB = GameData.growthTable[0][i][1];
                short coefC = GameData.growthTable[0][i][2];
                short coefD = GameData.growthTable[0][i][3];
                // Each coefficient is divided by 100 in integer math before multiplying, so parts
                // below 100 count as 0. Coefficients 0, 0, 250 and 1000 give 2 * L + 10, so going
                // from level 3 to level 4 adds 2.
                int prevVal = coefA / 100 * (prevLevel * prevLevel * prevLevel) + coefB / 100 * (prevLevel * prevLevel) + coefC / 100 * prevLevel + coefD / 100;
                int currVal = coefA / 100 * (currLevel * currLevel * currLevel) + coefB / 100 * (currLevel * currLevel) + coefC / 100 * currLevel + coefD / 100;
                growthDeltas[i] = currVal - prevVal;
            }
            while (index < 10) {
                if (growthDeltas[index] != 0) {
                    addBonus(index, growthDeltas[index]);
                }
                index++;
            }
        } else {
            for (int i = 0; i < 10; i++) {
                short[] coef = GameData.growthTable[0][i];
                // At level 1 every power is 1, so this sum is the same polynomial evaluated at
                // level 1.
                stats[i] += coef[0] / 100 + coef[1] / 100 + coef[2] / 100 + coef[3] / 100;
            }
            setFacing((short) 0);
            addAttack(stats, stats[2]);
            addSpeed(stats, stats[3]);
            addCrit(stats, stats[4]);
            addDodge(stats, stats[5]);
        }
        // Refills both pools to their new maxima.
        syncStats();
    }

    public final void syncStats() {
        stats[10] = stats[0];
        stats[11] = stats[1];
    }

    public final void applyAllSlots() {
        // Unequips each of the six slots, taking their stats off, before the equipment list itself
        // is cleared.
        for (byte i = 0; i < 6; i = (byte) (i + 1)) {
            applySlotEffect(i);
        }
        skillBar.clearEquipment();
    }

    public final void reloadSlots() {
        // Rebuilds only the draw states from the equipped items; stats are left alone, which is
        // why load calls this after reading stats from the stream.
        slotStates = null;
        for (byte i = 0; i < 6; i = (byte) (i + 1)) {
            int slotData = skillBar.getEquipped(i);
            if (slotData != -1) {
                applyStatText((short) (slotData >> 16 & 0xffff));
            }
        }
    }

    @Override
    public final int calcDamage(Attacker targetUnit) {
        int baseAtk = stats[6];
        int comboPct = getComboBonusPercent();
        if (comboPct > 0) {
            baseAtk += comboPct * baseAtk / 100;
        }
        // In skill states 11 to 20, the attack is scaled by column 6 of row attributes[3] - 11 of
        // the skill power table as a percent, then stats[7] is added.
        switch (attributes[3]) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                int skillRow = attributes[3] - 11;
                baseAtk = baseAtk * GameData.skillPowerTable[skillRow][6] / 100 + stats[7];
                break;
        }

        int defReduction = baseAtk - targetUnit.getDefense();
        int randomFluc = GameUtils.nextRandom(10) - 5;
        int finalDmg;

        // Crit chance is stats[12], capped at 70; a crit doubles the reduced attack before the
        // fluctuation and sets landedCrit.
        if (GameUtils.rollPercent(Math.min(70, stats[12]))) {
            landedCrit = true;
            EffectManager effects = EffectManager.getInstance();
            effects.resetShake();
            effects.startBlinkFor(2, 0xffffff);
            effects.spawnTimed(1, getPosition());
            effects.spawnTimed(GameUtils.nextRandom(2) + 7, ((SpriteEntity) targetUnit).getPosition());
            int critDmg = defReduction * 2 + randomFluc;
            finalDmg = Math.max(1, critDmg);

            EffectManager.getInstance().showCritDamage(finalDmg, ((SpriteEntity) targetUnit).getPosition().add(new Point(0, 40)));
        } else {
            int normalDmg = defReduction + randomFluc;
            finalDmg = Math.max(1, normalDmg);

            EffectManager.getInstance().showDamage(finalDmg, ((SpriteEntity) targetUnit).getPosition().add(new Point(0, 40)));
        }

        return finalDmg;
    }

    @Override
    public final void addExperience(int amount) {
        experience += amount;
        // Only one level is gained per call, and advanceStage zeroes experience, so any excess
        // is lost. 90 plus 30 at a threshold of 100 levels up and leaves 0.
        if (experience >= stats[9]) {
            advanceStage();
            // The level-up effect spawns only when this call crosses the threshold.
            EffectManager.getInstance().spawnSprites(6, 1, getPosition());
        }
    }

    public final void addHpAndDefense(int hpDelta, int defDelta) {
        // The output is a console print only; it does not change the stats.
        if (hpDelta > 0) {
          System.out.println("hello");
        }
        // HP is capped at stats[0] but has no floor, so it can go negative; onHitBy tests it with
        // <= 0.
        stats[10] = Math.min(stats[10] + hpDelta, stats[0]);
        // A negative change with enough in the pool removes stats[1] / (defenseLevel + 4) whatever
        // the change's size, floored at 0. Otherwise the change is added and capped at stats[1],
        // so a negative change with too little in the pool subtracts the change itself without a
        // floor.
        if(defDelta<0 && stats[11] >= stats[1] / (defenseLevel + 4)){

            stats[11] -= stats[1] / (defenseLevel + 4);
            if (stats[11]<0) {
                stats[11] = 0;
            }
        }else{
            stats[11] = Math.min(stats[11] + defDelta, stats[1]);
        }
    }

    public final void drawOverlay(TextPainter painter) {
        // Milliseconds left in the combo window; it is negative once the window has passed.
        int remaining = (int) (lastHitTime + cooldownMs - System.currentTimeMillis());
        if (comboCount > 1 && remaining > 0) {
            // The gauge and the layout toggles run only while a combo of at least 2 is still
            // inside its window.
            UiLayout.getInstance().drawGauge(painter, new int[]{16770560, 16769280, 16768000, 16766720, 16765440, 16764160, 16762880}, remaining);
            int bonusPercent = getComboBonusPercent();
            if (bonusPercent > 0) {
                new StringBuffer().append("\u653b\u51fb+").append(bonusPercent).append("%");
            }
            if (overheated) {
                UiLayout.getInstance().makeStateful(8, 32);
                UiLayout.getInstance().setEnabled(8, 32, false);
                UiLayout.getInstance().setVisible(8, 32, true);
            } else {
                UiLayout.getInstance().setEnabled(8, 32, true);
            }
            UiLayout.getInstance().setEnabled(8, 20, false);
        } else {
            // With no live combo the effect queue is released and both layout entries (8, 20) and
            // (8, 32) are re-enabled.
            EffectManager.getInstance().releaseQueue();
            UiLayout.getInstance().setEnabled(8, 20, true);
            UiLayout.getInstance().setEnabled(8, 32, true);
        }
    }

    @Override
    public final void render(TextPainter painter, Point position, boolean forceHalf) {
        if (overheated) {
            // The overheat animation is drawn under the hero, using overheatAnim as its running
            // state.
            GameResources.getInstance().updateSlot(painter, 3, 48, position, overheatAnim, false);
        }
        HeroSpec levelData = getLevelData();
        if (levelData != null) {
            levelData.draw(painter, attributes[7], animRange[0], position, isFlipped(), slotStates);
            // When forceHalf is set, applyTile runs as part of the draw, which can also play the
            // frame's sound.
            if (forceHalf) {
                applyTile();
            }
            // The path is drawn 50 pixels above the position unless flag 8192 is set.
            if (!flags.has(8192)) {
                int pad = 50;
                renderPath(painter, new Point(position.x, position.y - pad));
            }
        }
    }

    @Override
    public final void onBounds(Rect2 bounds, Projectile particle) {
        for (int index = 0; index < GameCanvas.game.activeCount; index++) {
            SpriteEntity sprite = GameCanvas.game.sprites[GameCanvas.game.activeIndices[index]];
            if ((sprite instanceof Attacker) && !sprite.getFlagSet().has(8192) && bounds.intersects(sprite.getTileBoundsOrEmpty())) {
                Attacker attacker = (Attacker) sprite;
                if (attacker.canAct()) {
                    attackTarget(attacker);
                    particle.onHit(attacker);
                }
            }
        }
    }

    @Override
    public final void onDodge(SpriteEntity attacker) {
        // Turns toward the attacker, enters state 21, which update returns to 3 once idle, and
        // spawns effect 43 at the position.
        setFacingX(Direction.directionBetween(getX(), attacker.getX()));
        setStartFrame((short) 21);
        EffectManager.getInstance().spawnEffect(43, position);
    }

    @Override
    public final void onHitBy(SpriteEntity attacker, int direction) {
        // Being hit breaks this hero's own combo and overheat count; damage is computed only when
        // the attacker is a Chaser.
        setFacing(Direction.directionBetween(attacker.getX(), getX()));
        setFacingX(Direction.directionBetween(getX(), attacker.getX()));
        comboCount = 0;
        hitsLeft = 0;
        EffectManager.getInstance().releaseQueue();
        if (attacker instanceof Chaser) {
            int damage = ((Chaser) attacker).calcDamage(this);
            // HP loss and the damage record are skipped while autoMode is set or hurt is disabled;
            // the damage number and the state change still happen.
            if(!autoMode && MainActivity.isHurtEnabled()){
                addHpAndDefense(-damage, 0);
                ResultScreen.addDamageTaken(damage);
            }
            EffectManager.getInstance().showDamage(
                    damage, getPosition().add(new Point(0, 60)));
            // At 0 HP or below the hero enters state 26, which sets flag 8192 once idle. Otherwise
            // it enters 22 + direction; state 22 returns to 3, while 23 runs on through 24 and 25.
            if (stats[10] <= 0) {
                setStartFrame((short) 26);
            } else {
                setStartFrame((short) (direction + 22));
            }
        }
    }

    public final void load(DataInputStream stream) throws IOException {
        // Reads in exactly the order save writes; stats has 20 entries after initState, so the
        // stream must hold 20 ints first. stats and skillBar must already exist.
        int statCount = stats.length;
        for (int i = 0; i < statCount; i++) {
            stats[i] = stream.readInt();
        }
        turnCount = stream.readInt();
        level = stream.readShort();
        experience = stream.readInt();
        attributePoints = stream.readShort();
        // Equipment is cleared before the bar loads, and reloadSlots then rebuilds the draw
        // states; stats come straight from the stream, so item stats are not applied again.
        skillBar.clearEquipment();
        skillBar.load(stream);
        reloadSlots();
        overheatLimit = stream.readLong();
        attackLevel = stream.readInt();
        defenseLevel = stream.readInt();
    }

    public final void save(DataOutputStream stream) throws IOException {
        // Field order here is the format load depends on: stats, turn count, level, experience,
        // points, skill bar, overheat limit, attack and defense levels.
        int statCount = stats.length;
        for (int i = 0; i < statCount; i++) {
            stream.writeInt(stats[i]);
        }
        stream.writeInt(turnCount);
        stream.writeShort(level);
        stream.writeInt(experience);
        stream.writeShort(attributePoints);
        skillBar.save(stream);
        stream.writeLong(overheatLimit);
        stream.writeInt(attackLevel);
        stream.writeInt(defenseLevel);
    }

    @Override
    public final void setStartFrame(short nextStartFrame) {
        // Every state change also clears all effects and resets reversed, so a reversal from frame
        // event 1 never carries into the next state.
        super.setStartFrame(nextStartFrame);
        EffectManager.getInstance().clearAll();
        reversed = false;
    }

    @Override
    public final boolean canAct() {
        // Flag 8192, the skill states 11 to 20 and the states 23 to 26 make this sprite unable to
        // act, so hit checks and projectiles pass it by.
        if (flags.has(8192)) {
            return false;
        }
        boolean result = true;
        switch (attributes[3]) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public final void update() {
        // Order per frame: decode the action, apply tile movement, advance frameCounter, run the
        // state switch, handle the frame event, then update overheat timing and the mode flags.
        short data = keySelector.select();
        // A selector value of 0x0402 gives action type 4 with argument 2.
        actionType = (byte) (data >> 8 & 0xff);
        actionArg = (byte) (data & 0xff);
        if (getLevelData() != null) {
            applyTileDirection();
        }
        frameCounter++;
        stateSwitch:
        switch (attributes[3]) {
            // State 0 hands the frame to the state object's tick.
            case 0:
                state.tick();
                break;
            case 1:
            case 3:
                switch (actionType) {
                    case 1:
                        if (actionArg != 2 && actionArg != 3) {
                            setFacingX(actionArg);
                        }
                        setFacing(actionArg);
                        // Action type 1 is a direction press and starts walking state 4.
                        setStartFrame((short) 4);
                        break;
                    case 2:
                        useActionItem();
                        break;
                    case 3:
                        if (!GameCanvas.isPaused()) {
                            short direction = getFacingX();
                            setFacing(direction);
                            // Action type 3 starts the attack chain at state 6, facing the current
                            // horizontal direction.
                            setStartFrame((short) 6);
                            break;
                        }
                        break;
                    case 4:
                        useAutoSkill();
                        break;
                }
                break;
            case 4:
                // Walking continues only while key 15 is pressed or held; otherwise the hero
                // returns to state 3.
                if (!KeyState.isPressed(15) && !KeyState.isHeld(15)) {
                    setStartFrame((short) 3);
                    break;
                }
                for (int spriteIndex = 0; spriteIndex < GameCanvas.game.activeCount; spriteIndex++) {
                    SpriteEntity target = GameCanvas.game.sprites[GameCanvas.game.activeIndices[spriteIndex]];
                    // an obstacle lying in the pressed direction stops the walk
                    if (target instanceof Obstacle
                            && getTileBoundsOrEmpty().intersects(target.getTileBoundsOrEmpty())
                            && isNear((Positioned) target)) {
                        Rect2 bounds = target.getTileBoundsOrEmpty();
                        boolean blocked = false;
                        // Argument 0 is blocked by an obstacle with a smaller center X, 1 by a
                        // larger X, 2 by a smaller Y and 3 by a larger Y.
                        switch (actionArg) {
                            case 0:
                                if (getTileBoundsOrEmpty().getCenterX() > bounds.getCenterX()) {
                                    blocked = true;
                                    break;
                                }
                                break;
                            case 1:
                                if (getTileBoundsOrEmpty().getCenterX() < bounds.getCenterX()) {
                                    blocked = true;
                                    break;
                                }
                                break;
                            case 2:
                                if (getTileBoundsOrEmpty().getCenterY() > bounds.getCenterY()) {
                                    blocked = true;
                                    break;
                                }
                                break;
                            case 3:
                                if (getTileBoundsOrEmpty().getCenterY() < bounds.getCenterY()) {
                                    blocked = true;
                                    break;
                                }
                                break;
                        }
                        if (blocked) {
                            if (isIdle()) {
                                setStartFrame((short) 3);
                            }
                            // Leaving the switch here skips both movement and action handling,
                            // though frame events and overheat still run.
                            break stateSwitch;
                        }
                    }
                }
                // The pad gives an angle in degrees; keys walk along the facing code.
                if (TouchPad.touched) {
                    moveByAngle(TouchPad.angle, getAnimationCode(), getAnimationCode());
                } else {
                    moveByDirection(getFacing(), getAnimationCode(), getAnimationCode());
                }
                // While walking, type 0 stops, type 1 only turns without restarting the state,
                // type 2 uses the item, type 3 attacks and type 4 casts.
                switch (actionType) {
                    case 0:
                        setFacing(getFacingX());
                        setStartFrame((short) 3);
                        break;
                    case 1:
                        if (getFacing() != actionArg) {
                            if (actionArg != 2 && actionArg != 3) {
                                setFacingX(actionArg);
                            }
                            setFacing(actionArg);
                            break;
                        }
                        break;
                    case 2:
                        useActionItem();
                        break;
                    case 3:
                        setStartFrame((short) 6);
                        break;
                    case 4:
                        useAutoSkill();
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                // State 5 moves by the animation value rather than the animation code used while
                // walking, and an attack press turns it into state 10.
                moveByDirection(getFacing(), getAnimationCode(), getAnimationValue());
                if (isIdle()) {
                    setStartFrame((short) 3);
                    break;
                }
                switch (actionType) {
                    case 3:
                        setStartFrame((short) 10);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Chain steps: a press during a step sets chainPending, and when the step goes
                // idle 6, 7 and 8 advance to the next step while 9 and 10 return to 3.
                autoAttackTurn();
                if (!isIdle()) {
                    switch (actionType) {
                        case 3:
                            chainPending = true;
                            break;
                        case 4:
                            useAutoSkill();
                            break;
                    }
                } else if (chainPending) {
                    chainPending = false;
                    if (attributes[3] < 9) {
                        setStartFrame((short) (attributes[3] + 1));
                        break;
                    }
                    setStartFrame((short) 3);
                } else {
                    setStartFrame((short) 3);
                    break;
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                autoAttackTurn();
                // Skill states run hit checks every frame and return to 3 when idle, except while
                // frameCounter is 1.
                if (isIdle() && frameCounter != 1) {
                    setStartFrame((short) 3);
                }
                break;
            case 21:
                if (isIdle() && frameCounter != 1) {
                    setStartFrame((short) 3);
                }
                break;
            case 22:
            case 23:
                if (isIdle() && frameCounter != 1) {
                    setFacing(getFacingX());
                    // State 23 leads to 24, then to 25, which also runs hit checks before
                    // returning to 3.
                    if (attributes[3] == 23) {
                        setStartFrame((short) 24);
                        break;
                    }
                    setStartFrame((short) 3);
                    break;
                }
                break;
            case 24:
                if (isIdle()) {
                    setStartFrame((short) 25);
                    break;
                }
                break;
            case 25:
                autoAttackTurn();
                if (isIdle()) {
                    setStartFrame((short) 3);
                    break;
                }
                break;
            case 26:
                if (isIdle() && frameCounter != 1) {
                    flags.clear(24);
                    // Flag 8192 makes canAct false and hides the overlay in render; nothing here
                    // removes it.
                    flags.set(8192);
                    break;
                }
                break;
            case 28:
                if (isIdle() && frameCounter != 1) {
                    setStartFrame((short) 3);
                    break;
                }
                break;
        }
        if (getLevelData() != null) {
            if (!landedHit) {
                // The sub-frame counter advances only when the last hit check landed nothing.
                animRange[1]+= getFrameValue();
            }
            // The event comes from the hero data for the current animation and frame; only codes 1
            // to 9 have an effect.
            switch (getLevelData().getFrameEvent(attributes[7], animRange[0])) {
                case 1:
                    reversed = !reversed;
                    break;
                case 2:
                    EffectManager.getInstance().resetShake();
                    break;
                case 3:
                    if(landedHit){
                        EffectManager.getInstance().resetShake();
                    }
                    break;
                case 4:
                    EffectManager.getInstance().startBlinkFor(0x7fffffff, 0);
                    break;
                case 5:
                    EffectManager.getInstance().startBlink(0x7fffffff, 0xff0000, 0);
                    break;
                case 6:
                    EffectManager.getInstance().startBlinkFor(3, 0xffffff);
                    break;
                case 7:
                    EffectManager.getInstance();
                    EffectManager.toggleSpeed();
                    break;
                case 8:
                    EffectManager.getInstance().toggleFlag();
                    break;
                case 9:
                    // The particle code packs the frame code above four bits: code 3 with value 5
                    // gives 53.
                    ParticleManager.getInstance().addTo((short) (((getFrameCode() * 16) | getFrameValue())), this);
                    break;
            }
        }
        long now = System.currentTimeMillis();
        if (!overheated) {
            // Overheat starts once the combo reaches overheatCombo, 50 normally and 10 after
            // startOverheat. hitsLeft keeps one chain from triggering it twice until the chain
            // breaks.
            if (comboCount >= overheatCombo && hitsLeft <= 0) {
                overheated = true;
                overheatStart = now;
                hitsLeft++;
                EffectManager.getInstance().reset();
                EffectManager.getInstance().startBlinkFor(0x7fffffff, 0);
                EffectManager.getInstance().enableFlag();
                ParticleManager.getInstance().addAt((short) 33, new Point(Camera.getInstance().targetArea.getX(), Camera.getInstance().targetArea.getY()));
            }
        } else if (now - overheatStart > overheatLimit) {
            flushOverheat();
            overheated = false;
            overheatAnim = new short[2];
        }
        // Overheat forces normalMode off; outside it, normalMode returns only when autoMode is
        // off.
        if (overheated) {
            normalMode = false;
        } else if (!autoMode) {
            normalMode = true;
        }
    }

    public final void addBonus(int slot, int value) {
        // Routes through addStatBonus so primary stats also raise their derived values.
        addStatBonus(stats, slot, value);
    }

    @Override
    public final int getDefense() {
        return stats[8];
    }

    @Override
    public final int getDodge() {
        return stats[14];
    }

    public final void tryRelease(int skillSlotIdx) {
        // Casts the skill in the given slot of the current page; -1 or an empty slot does nothing,
        // nor does a slot still cooling down.
        short page = skillBar.getPage();
        if (skillSlotIdx != -1) {
            short skillId = skillBar.getSkill(page, skillSlotIdx);
            if (skillId != -1) {
                // Cooldowns are indexed across pages, five slots each: page 1 slot 3 gives 8.
                int globalIdx = page * 5 + skillSlotIdx;
                if (!skillBar.isCoolingDown(globalIdx)) {
                    short skillCost = GameData.skills[skillId][GameData.skillCostIndex];
                    // Cost is checked and charged only when normalMode and mana cost are both on;
                    // otherwise the skill always fires.
                    boolean inBattle = normalMode && MainActivity.isManaCostEnabled();
                    //您的法力值不足，无法释放该技能
                    if (stats[11] < stats[1] / (defenseLevel + 4) && inBattle) {
                        long now = System.currentTimeMillis();
                        if (now - lastWarnTime > 1000L) {
                            BaseScreen.showMessage("法力值不足");
                            lastWarnTime = now;
                        }
                    } else {

                        if (inBattle) {
                            addHpAndDefense(0, -skillCost);
                        }
                        short cooldown = GameData.skills[skillId][GameData.skillCooldownIndex];
                        // The cooldown is in seconds: 3 sets the end to now + 3000 ms.
                        long endTime = cooldown * 1000L + System.currentTimeMillis();

                        skillBar.setCooldownEnd(globalIdx, endTime);
                        setFacing(getFacingX());
                        // Each skill id has its own state: id 0 maps to 11, id 1 to 12.
                        setStartFrame((short) (skillId + 11));
                    }

                }
            }
        }
    }

    @Override
    public final boolean isFlipped() {
        // reversed inverts whatever flip the base sprite reports.
        boolean baseFlip = super.isFlipped();
        return reversed ? !baseFlip : baseFlip;
    }

    @Override
    protected final void initState() {
        // The static loader becomes the effect queue listener, shared by every instance.
        EffectQueue.listener = sharedLoader;
        keySelector = new SlotSelector("/data/a1.dat");
        heroIndex = attributes[6];
        setFacing(getFacingX());
        setStartFrame((short) 3);
        comboCount = 0;
        cooldownMs = 0;
        skillBar = new SkillBar(GameData.skillLayout, (short) GameData.skillPages.length, (short) GameData.skills.length, (short) GameData.items.length);
        experience = 0;
        stats = new int[20];
        // Base hit chance, used as the roll value in autoAttackTurn before the target's dodge is
        // subtracted.
        stats[13] = 50;
        // advanceStage runs at least once; the first call takes the level 1 branch only when level
        // starts at 0.
        int levelCount = Math.max(1, GameData.heroTable[0][GameData.startLevelIndex]);
        for (int i = 0; i < levelCount; i++) {
            advanceStage();
        }
        short[] skillIds = GameData.startSkills[0];
        for (int i = 0; i < skillIds.length; i++) {
            if (skillIds[i] != -1) {
                short[] data = SkillSlot.collect(skillIds[i], level, (short) 0);
                int slot = skillBar.setSlots(skillIds[i], data);
                short skillId = skillIds[i];
                short slotIdx = (short) slot;
                byte slotType = (byte) GameData.items[skillId][GameData.itemTypeIndex];
                // A skill already in an equipment slot is skipped.
                if (skillBar.findEquipSlot(skillId, slotIdx) != -1) {
                    continue;
                }
                // Type 4 items use slot 4 when it is free and slot 5 when only 4 is taken; with
                // both taken, slot 4's item is removed and replaced.
                if (slotType == 4) {
                    if (skillBar.getEquipped((byte) 4) != -1) {
                        if (skillBar.getEquipped((byte) 5) != -1) {
                            applySlotEffect((byte) 4);
                        } else {
                            slotType = 5;
                        }
                    }
                } else {
                    // Other types first evict whatever sits in the slot numbered by their type.
                    applySlotEffect(slotType);
                }
                skillBar.getSlot(skillId).applyStats(slotIdx, stats);
                skillBar.equip(slotType, skillId, slotIdx);
                applyStatText(skillId);
            }
        }
    }

    @Override
    public final HeroSpec getLevelData() {
        // A negative hero index means no hero data, and callers test for null before drawing or
        // moving.
        return heroIndex < 0 ? null : GameResources.getInstance().animations[heroIndex];
    }

    @Override
    public final boolean isIdle() {
        // Going idle also clears reversed, so the next state starts unflipped.
        boolean idle = super.isIdle();
        if (idle) {
            reversed = false;
        }
        return idle;
    }

    @Override
    protected final void refresh() {
        int direction;
        switch (attributes[3]) {
            case 0:
                direction = 4;
                break;
            case 1:
                direction = 3;
                break;
            case 2:
                direction = 26;
                break;
            default:
                direction = attributes[3];
                break;
        }
        setTile((short) (direction - 3));
    }

    @Override
    public final void applyTile() {
        super.applyTile();
        try {
            short frame = getTileIndex();
            short animId = animRange[0];
            // The sound plays only on sub-frame 0 of a frame; a negative lookup means none. Any
            // exception is printed and swallowed so drawing continues.
            if (animRange[1] == 0) {
                short soundId = SoundManager.getInstance().getLookup(heroIndex, frame, animId);
                if (soundId >= 0) {
                    SoundManager.getInstance().playEffect(soundId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Starts the overheat trigger at 50 and sets up the parallel combo tables, which must keep
        // the same length.
        overheatCombo = 50;
        sharedLoader = new WanderAction();
        comboThresholds = new int[]{50, 100, 200, 400};// 连击次数
        comboRewards = new int[]{5, 10, 20, 50};// 对应奖励
    }
}
