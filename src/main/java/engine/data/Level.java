/*
 * Holds one loaded level: its tile map, script store, the per-entry short records read from the
 * level file, and the sprites built from those records. reload releases the previous level, reads
 * the level resource in file order (map, scripts, then this class's own block) and compares the
 * new animation and atom bitmasks with static masks kept from the last level, so shared
 * GameResources slots are freed or loaded only when they change. refreshActive fills nearIndices
 * and activeIndices from the camera bounds; tickActive, tickHeroes and collectVisible then read
 * nearIndices, and render draws the sorted visible list over the map. pause and resume nest
 * through a depth counter, and counter 7 in ConfigStore tracks the remaining enemies against the
 * goal check in tickActive.
 */
package engine.data;

import core.Flags;
import app.core.Point;
import app.core.Rect2;
import app.core.ResourceReader;
import app.core.TextPainter;

import engine.data.config.ConfigStore;
import engine.data.config.Cursor;
import engine.data.decor.Decor;
import engine.data.decor.DecorManager;
import engine.data.script.ScriptPlayer;
import engine.particle.ParticleManager;
import engine.particle.Projectile;
import engine.data.anim.HeroSpec;
import engine.sprite.Positioned;
import engine.sprite.SpriteEntity;
import engine.fight.auto.AttackMonster;
import engine.fight.auto.ChaseMonster;
import engine.fight.auto.FleeMonster;
import engine.data.sprite.actor.Hero;
import engine.fight.auto.AutoBattleController;
import engine.data.sprite.actor.Trap;
import engine.data.sprite.actor.Turret;
import engine.view.Camera;
import engine.effect.EffectManager;
import engine.screen.ScreenManager;
import engine.screen.BaseScreen;
import engine.ui.scene.PlayScene;
import engine.ui.scene.ResultScreen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Level {

    /**
     * Replaced by a fresh TileMap on every reload, after the old one is released.
     */
    public TileMap map;
    /**
     * Holds one slot; every loop over it stops after index 0.
     */
    public AutoBattleController[] heroes;
    /**
     * load points slot 0 at entries[0], the level's hero record.
     */
    public short[][] heroData;
    public SpriteEntity[] sprites;
    /**
     * Number of valid leading slots in nearIndices, never above 125.
     */
    public short nearCount;
    /**
     * Number of valid leading slots in activeIndices, never above 125.
     */
    public short activeCount;
    /**
     * Field 6 of the start marker entry, or -1 when the level has none.
     */
    public short startX;
    /**
     * Field 6 of the goal marker entry, or -1; tickActive compares the focus x against it.
     */
    public short goalX;
    /**
     * When null, syncFocus does nothing and tickActive skips both its menu and finish checks.
     */
    public AutoBattleController focus;
    /**
     * Positioned objects ordered by sortKey, rebuilt by collectVisible and drawn front to back by
     * render.
     */
    public Vector visible;
    /**
     * Sprite indices within update range, written by refreshActive in descending index order.
     */
    public short[] nearIndices;
    public short[] activeIndices;
    public int levelNumber;
    /**
     * Used as an index into tierBonus, so it must stay within 0..2.
     */
    public static byte tier;
    public short slot6Animation;
    public short slot7Animation;
    public ConfigStore scripts;
    private short entryCount;
    /**
     * One short array per entry; entry 0 is hero data, field 0 indexes the GameResources entry
     * tables, bit 2 of field 2 marks an entry that spawns, and field 6 holds an x position.
     */
    private short[][] entries;
    private LevelState state;
    /**
     * Index into entries of the exit marker, or -1 when the level has none.
     */
    private short exitIndex;
    /**
     * Set when load finishes; updateTime measures elapsed play time from it.
     */
    private long startTime;
    /**
     * Incremented by pause and decremented by resume; the level counts as paused while it is above
     * zero.
     */
    private int pauseDepth;
    /**
     * One bit per animation slot this level uses, in 64-bit words.
     */
    private long[] curBits;
    private long[] curAtomBits;
    /**
     * Static so the previous level's masks outlive the Level instance and can be diffed on the
     * next reload.
     */
    private static long[] prevBits;
    private static long[] prevAtomBits;
    /**
     * Extra value added to field 30 of Hero entries, chosen by tier.
     */
    private static final int[] tierBonus = new int[] {0, 5, 10};

    /**
     * Only sizes the containers; nothing is read until reload is called.
     */
    public Level(int levelNumber) {
        this.heroes = new AutoBattleController[1];
        this.heroData = new short[1][];
        this.visible = new Vector();
        this.nearIndices = new short[125];
        this.activeIndices = new short[125];
        this.levelNumber = levelNumber;
    }

    // Draw order: type first, then y, then x
    private static int sortKey(Positioned entity) {
        // For keys to nest, x must lie in 0..511 and y in 0..319; for example type 1, y 10, x 30
        // gives 163840 + 5120 + 30 = 168990.
        return entity.getType() * 640 * 256 + entity.getY() * 512 + entity.getPosition().x;
    }

    /**
     * Reads this class's block from the shared reader, which must already be past the map and
     * script data: animation mask words, atom mask words, two slot animations, the state int, one
     * skipped short, the entry count, entryCount + 1 offsets, and then the entries themselves.
     */
    private void load(ResourceReader reader) throws IOException {
        // Rounds up to whole words; for example 130 animations need (130 + 63) / 64 = 3 longs.
        this.curBits = new long[(GameResources.getInstance().animationCount + 64 - 1) / 64];
        int index = 0;

        int count;
        for(count = this.curBits.length; index < count; ++index) {
            this.curBits[index] = reader.readLong();
        }

        this.curAtomBits = new long[(GameResources.getInstance().atomCount + 64 - 1) / 64];
        index = 0;

        for(count = this.curAtomBits.length; index < count; ++index) {
            this.curAtomBits[index] = reader.readLong();
        }

        // The first two shorts are this level's animations for GameResources slots 6 and 7; the
        // third short in this block is read and discarded to keep the stream aligned.
        this.slot6Animation = reader.readShort();
        this.slot7Animation = reader.readShort();
        this.state = new LevelState(this, reader.readInt());
        reader.readShort();
        this.entryCount = reader.readShort();
        // One extra offset bounds the last entry; each entry's length in shorts is the byte gap to
        // the next offset divided by 2, so offsets 0 and 64 give a 32-short entry.
        int[] offsets = new int[this.entryCount + 1];
        index = 0;

        for(count = offsets.length; index < count; ++index) {
            offsets[index] = reader.readInt();
        }

        this.entries = null;
        this.entries = new short[this.entryCount][];
        index = 0;

        for(count = this.entries.length; index < count; ++index) {
            this.entries[index] = new short[(offsets[index + 1] - offsets[index]) / 2];

            for(int field = 0; field < this.entries[index].length; ++field) {
                this.entries[index][field] = reader.readShort();
            }
        }

        // Binds the state before any sprite is created or initialised below.
        TileMap.bindState(this.state);
        this.startX = -1;
        this.exitIndex = -1;
        this.goalX = -1;
        int heroIndex = 0;

        // count is 0, so only heroData[0] is filled.
        for(count = 0; heroIndex <= count; ++heroIndex) {
            this.heroData[heroIndex] = this.entries[heroIndex];
        }

        // Counter 7 starts at 1. Each type 20 or 21 sprite created below lowers it by one, and
        // its death or its removal in resume raises it again.
        ConfigStore.setValue(7, (short)1);
        // Same length as entries so a sprite's index equals its entry index, which renderMinimap
        // relies on; slot 0 and every entry that spawns nothing stay null.
        this.sprites = new SpriteEntity[this.entryCount];

        // Starts at 1 because entry 0 is the hero record, not a spawn.
        for(short entry = 1; entry < this.entryCount; entry = (short)(entry + 1)) {
            if (Flags.hasBit(this.entries[entry][2], 2)) {
                index = this.entries[entry][0];
                byte entryFlags = GameResources.getInstance().entryFlagsB[index];
                // Start, exit and goal markers create no sprite; the first matching flag wins, and
                // a later marker of the same kind overwrites an earlier one.
                if (Flags.hasBit(entryFlags, 32)) {
                    this.startX = this.entries[entry][6];
                } else if (Flags.hasBit(entryFlags, 64)) {
                    this.exitIndex = entry;
                } else if (Flags.hasBit(entryFlags, 128)) {
                    this.goalX = this.entries[entry][6];
                } else {
                    SpriteEntity sprite = null;
                    // Types missing from this switch leave sprite null, so such entries get no
                    // sprite.
                    switch(GameResources.getInstance().entryType[index]) {
                        case 0:
                            sprite = new AutoBattleController();
                            break;
                        case 16:
                            sprite = new AttackMonster();
                            break;
                        case 20:
                            addEnemy();
                            sprite = new Hero();
                            break;
                        case 21:
                            addEnemy();
                            sprite = new FleeMonster();
                            break;
                        case 30:
                            sprite = new Trap();
                            break;
                        case 31:
                        case 32:
                        case 33:
                            sprite = new Turret();
                            break;
                        case 35:
                            sprite = new ChaseMonster();
                    }

                    if (sprite != null) {
                        // The bonus is written into the entry array itself before init, so tier 2,
                        // for example, adds 10 to field 30 and the raised value remains in
                        // entries.
                        if (tier != 0 && sprite instanceof Hero) {
                            this.entries[entry][30] = (short)(this.entries[entry][30] + tierBonus[tier]);
                        }

                        sprite.init(this.entries[entry]);
                        this.sprites[entry] = sprite;
                    }
                }
            }
        }

        this.startTime = System.currentTimeMillis();
    }

    /**
     * True when the sprite has flag 4, its position lies inside worldBounds, or its tile bounds
     * overlap limitRect.
     */
    private static boolean needsUpdate(Rect2 worldBounds, Rect2 limitRect, SpriteEntity sprite) {
        return sprite.getFlagSet().has(4) || worldBounds.contains(sprite.getPosition()) || limitRect.intersects(sprite.getTileBoundsShape());
    }

    // Binary search for the insertion point that keeps the list ordered by sort key
    private boolean insertSorted(Positioned entity) {
        // With an empty list the element is inserted at index 0.
        int low = 0;
        int key;
        if (this.visible.size() > 0) {
            key = sortKey(entity);
            int high = this.visible.size() - 1;
            int middle = (low + high) / 2;

            // For example, with keys [10, 20, 30] and key 25: low 0, high 2, middle 1; 20 < 25
            // gives low 2, middle 2, and the loop ends; 25 is not above 30 at high or at low, so
            // it is inserted at 2, giving [10, 20, 25, 30].
            while(high - low > 1) {
                int middleKey = this.sortKeyAt(middle);
                if (middleKey == key) {
                    break;
                }

                if (middleKey < key) {
                    low = middle + 1;
                } else if (middleKey > key) {
                    high = middle - 1;
                }

                middle = (low + high) / 2;
            }

            if (key > this.sortKeyAt(high)) {
                low = high + 1;
            } else if (key > this.sortKeyAt(low)) {
                ++low;
            }
        }

        this.visible.insertElementAt(entity, low);
        return true;
    }

    /**
     * Casts the stored element, so visible must hold only Positioned objects.
     */
    private int sortKeyAt(int index) {
        return sortKey((Positioned)this.visible.elementAt(index));
    }

    /**
     * Both enemy methods adjust counter 7 with short arithmetic.
     */
    public static void addEnemy() {
        ConfigStore.setValue(7, (short)(ConfigStore.getValue(7) - 1));
    }

    /**
     * resume calls this when it retires a Hero sprite.
     */
    public static void removeEnemy() {
        ConfigStore.setValue(7, (short)(ConfigStore.getValue(7) + 1));
    }

    /**
     * Drops every reference to the old level, creates a fresh map and script store, and reads all
     * parts from one reader; the read order must match the level file layout because each step
     * continues where the last one stopped.
     */
    public final void reload() {
        // Banks the time spent in the level being left; on the first reload startTime is 0 and
        // nothing is added.
        this.updateTime();
        this.curBits = null;
        this.curAtomBits = null;
        if (this.map != null) {
            this.map.release();
            this.map = null;
        }

        if (this.scripts != null) {
            this.scripts.release();
            this.scripts = null;
        }

        if (this.entries != null) {
            for(int entry = 0; entry < this.entries.length; ++entry) {
                this.entries[entry] = null;
            }

            this.entries = null;
        }

        if (this.sprites != null) {
            int remaining = this.sprites.length;

            while(true) {
                --remaining;
                if (remaining < 0) {
                    this.sprites = null;
                    break;
                }

                if (this.sprites[remaining] != null) {
                    // References are cleared before each slot is emptied, from the last index down
                    // to 0.
                    this.sprites[remaining].clearReferences();
                    this.sprites[remaining] = null;
                }
            }
        }

        this.visible.removeAllElements();
        this.state = null;
        this.map = new TileMap();
        this.scripts = new ConfigStore();
        // Counter 12 is set to 1 only for levels after the first.
        if (this.levelNumber > 1) {
            ConfigStore.setValue(12, (short)1);
        }

        // The file name is the level number, so level 3 reads /res/levels/3.level.
        ResourceReader reader = new ResourceReader("/res/levels/" + this.levelNumber + ".level");

        try {
            this.map.read(reader);
            this.map.load();
            this.scripts.load(reader);
            this.load(reader);
            reader.close();
        } catch (IOException e) {
            // Any read failure becomes an unchecked exception with the IOException kept as its
            // cause, and the mask diff below does not run.
            throw new RuntimeException("加载场景出错", e);
        }

        long[] addedBits;
        int index;
        long[] addedAtomBits;
        int limit;
        // On the first reload the previous mask is all zeros, so every slot this level uses counts
        // as added and none as removed.
        if (prevBits == null) {
            prevBits = new long[this.curBits.length];
        }

        // Compare with the previous level's resource masks to find what to load and what to free
        addedBits = new long[prevBits.length];
        long[] removedBits = new long[prevBits.length];
        index = 0;

        for(limit = prevBits.length; index < limit; ++index) {
            // Worked example: current 1100 and previous 1010 give xor 0110, added 0100 (only in
            // the new level) and removed 0010 (only in the old one).
            addedBits[index] = (this.curBits[index] ^ prevBits[index]) & this.curBits[index];
            removedBits[index] = (this.curBits[index] ^ prevBits[index]) & prevBits[index];
        }

        // Saved for the next reload only after the diff has used the old value.
        prevBits = this.curBits;
        if (prevAtomBits == null) {
            prevAtomBits = new long[this.curAtomBits.length];
        }

        addedAtomBits = new long[prevAtomBits.length];
        long[] removedAtomBits = new long[prevAtomBits.length];
        index = 0;

        for(limit = prevAtomBits.length; index < limit; ++index) {
            addedAtomBits[index] = (this.curAtomBits[index] ^ prevAtomBits[index]) & this.curAtomBits[index];
            removedAtomBits[index] = (this.curAtomBits[index] ^ prevAtomBits[index]) & prevAtomBits[index];
        }

        prevAtomBits = this.curAtomBits;

        int slot;
        int word;
        int bit;
        long mask;
        // Slot 70, for example, maps to word 1, bit 6.
        for(slot = 0; slot < GameResources.getInstance().animationCount; ++slot) {
            word = slot / 64;
            bit = slot % 64;
            mask = 1L << bit;
            // Freed slots are released before any load; the null check skips slots that were never
            // loaded.
            if ((removedBits[word] & mask) != 0L && GameResources.getInstance().animations[slot] != null) {
                GameResources.getInstance().animations[slot].release();
                GameResources.getInstance().animations[slot] = null;
            }
        }

        for(slot = 0; slot < GameResources.getInstance().atomCount; ++slot) {
            word = slot / 64;
            bit = slot % 64;
            mask = 1L << bit;
            if ((removedAtomBits[word] & mask) != 0L && GameResources.getInstance().atoms[slot] != null) {
                GameResources.getInstance().atoms[slot].release();
                GameResources.getInstance().atoms[slot] = null;
            }
        }

        // Loads only the newly needed slots into the shared arrays, leaving slots kept from the
        // last level as they are.
        GameResources.loadAnimations(GameResources.getInstance().animations, addedBits);
        GameResources.loadAtoms(GameResources.getInstance().atoms, addedAtomBits);
        HeroSpec.atoms = GameResources.getInstance().atoms;
    }

    /**
     * Wakes Hero sprites without flag 8 that match the trigger: mode 1 resets their flags where
     * they stand, modes 4 and 5 first move them 25 pixels inside the left or right edge of the
     * camera target area with y unchanged, and any other mode does nothing.
     */
    public final void activateTriggered(int trigger) {
        for(int index = 0; index < this.sprites.length; ++index) {
            SpriteEntity sprite = this.sprites[index];
            if (sprite instanceof Hero && !sprite.getFlagSet().has(8)) {
                Hero hero = (Hero)sprite;
                if (hero.matchesTrigger(trigger)) {
                    switch(hero.getSpawnMode()) {
                        case 1:
                            hero.resetFlags();
                            break;
                        case 4:
                            hero.setPosition((short)(Camera.getInstance().targetArea.getX() + 25), (short)hero.getYPos());
                            hero.resetFlags();
                            break;
                        case 5:
                            hero.setPosition((short)(Camera.getInstance().targetArea.getRight() - 25), (short)hero.getYPos());
                            hero.resetFlags();
                    }
                }
            }
        }
    }

    /**
     * The map is drawn only while the effect manager is idle; otherwise the background is cleared
     * again in its place.
     */
    public final void render(TextPainter painter) {
        painter.fillBackground(0);
        EffectManager.getInstance().update();
        if (EffectManager.getInstance().isIdle()) {
            this.map.draw(painter, Camera.getInstance().position.x, Camera.getInstance().position.y);
        } else {
            painter.fillBackground(0);
        }

        EffectManager.getInstance().render(painter);
        Point cameraPos = Camera.getInstance().position;

        int index;
        // Entities are drawn in list order, so smaller sort keys end up underneath; each is drawn
        // at its position relative to the camera, disabled when the effect manager will not accept
        // it, and skipped when allowsInput refuses it.
        for(index = 0; index < this.visible.size(); ++index) {
            Positioned entity = (Positioned)this.visible.elementAt(index);
            if (entity != null && EffectManager.getInstance().allowsInput(entity)) {
                boolean enabled = true;
                if (entity instanceof SpriteEntity && !EffectManager.getInstance().canAccept((SpriteEntity)entity)) {
                    enabled = false;
                }

                entity.render(painter, entity.getPosition().relativeTo(cameraPos), enabled);
            }
        }

        EffectManager.getInstance().renderOverlay(painter);
        EffectManager.getInstance().lateUpdate();
    }

    /**
     * Scales world positions into the area with value * size / mapSize; for a 2048-pixel-wide map
     * in a 64-pixel area, camera x 1024 lands at 32 and the 512-pixel view box becomes 16 wide.
     */
    public final void renderMinimap(TextPainter painter, Rect2 area) {
        Graphics graphics = painter.getGraphics();
        int left = area.getX();
        int top = area.getY();
        int width = area.getWidth();
        int height = area.getHeight();
        int mapWidth = this.map.getPixelWidth();
        int mapHeight = this.map.getPixelHeight();
        painter.setClip(area);
        int viewX = Camera.getInstance().position.x * width / mapWidth;
        int viewY = Camera.getInstance().position.y * height / mapHeight;
        graphics.setColor(5723991);
        graphics.fillRect(viewX + left, viewY + top, 512 * width / mapWidth, 320 * height / mapHeight);
        int index = 0;

        int count;
        for(count = this.sprites.length; index < count; ++index) {
            SpriteEntity sprite = this.sprites[index];
            // Only non-stationary sprites with flag 16 get a dot, and only entry types 16, 20 and
            // 21 have a colour.
            if (sprite != null && !sprite.isStationary() && sprite.getFlagSet().has(16)) {
                int color = -1;
                // Relies on sprite index matching entry index to find the entry type.
                switch(GameResources.getInstance().entryType[this.entries[index][0]]) {
                    case 16:
                        color = 16776960;
                        break;
                    case 20:
                    case 21:
                        color = 16711680;
                }

                if (color != -1) {
                    int dotX = sprite.getX() * width / mapWidth;
                    int dotY = sprite.getYPos() * height / mapHeight;
                    graphics.setColor(color);
                    graphics.fillRect(left + dotX, dotY + top, 2, 2);
                }
            }
        }

        index = 0;

        // The hero dot is drawn after the other dots so it appears on top of them.
        for(count = 0; index <= count; ++index) {
            if (this.heroes[index] != null) {
                int heroX = this.heroes[index].getX() * width / mapWidth;
                int heroY = this.heroes[index].getYPos() * height / mapHeight;
                graphics.setColor(65280);
                graphics.fillRect(heroX + left, heroY + top, 2, 2);
            }
        }

        // Restores the full-screen clip so later drawing is not confined to the minimap area.
        painter.setClip(TextPainter.fullScreen);
    }

    /**
     * Negative indices give null, 0 gives the hero slot, and anything else reads sprites, so
     * sprites[0] is never returned and indices past the array throw.
     */
    public final SpriteEntity getSprite(int index) {
        SpriteEntity sprite = null;
        if (index < 0) {
            sprite = null;
        } else if (index <= 0 && index >= 0) {
            sprite = this.heroes[index];
        } else {
            sprite = this.sprites[index];
        }

        return sprite;
    }

    /**
     * startTime is left unchanged here; load sets it afresh.
     */
    public final void updateTime() {
        if (this.startTime != 0L) {
            ResultScreen.addPlayTime(System.currentTimeMillis() - this.startTime);
        }

    }

    /**
     * With state flag 8 set the focus takes its heroIndex from field 6 of entry 0, otherwise 0;
     * slots are reloaded in both cases.
     */
    public final void syncFocus() {
        if (this.focus != null) {
            if (this.state.hasFlag(8)) {
                this.focus.heroIndex = this.entries[0][6];
            } else {
                this.focus.heroIndex = 0;
            }

            this.focus.reloadSlots();
        }

    }

    public final boolean isPaused() {
        return this.pauseDepth > 0;
    }

    /**
     * Reads the same state flag 8 that syncFocus checks.
     */
    public final boolean isFrozen() {
        return this.state.hasFlag(8);
    }

    /**
     * Calls nest, so two pauses need two resumes before resume does its sweep.
     */
    public final void pause() {
        ++this.pauseDepth;
    }

    public final void resume() {
        --this.pauseDepth;
        // A depth that has gone below zero is also treated as unpaused.
        if (this.pauseDepth <= 0) {
            Rect2 worldBounds = Camera.getInstance().worldBounds;
            Rect2 limitRect = Camera.getInstance().limitRect;

            for(int index = 0; index < this.sprites.length; ++index) {
                SpriteEntity sprite = this.sprites[index];
                // Hero sprites already marked 8192 are skipped, so each is retired at most once
                // here; one that still has flag 24 and is in update range is resolved, and any
                // other is marked 8192, loses flag 24 and raises counter 7.
                if (sprite instanceof Hero && !sprite.getFlagSet().has(8192)) {
                    if (sprite.getFlagSet().has(24) && needsUpdate(worldBounds, limitRect, sprite)) {
                        ((Hero)sprite).resolve();
                    } else {
                        sprite.getFlagSet().set(8192);
                        sprite.getFlagSet().clear(24);
                        removeEnemy();
                    }
                }
            }

        }
    }

    /**
     * Rebuilds the draw list from scratch: near sprites that are not stationary and have flag 16,
     * then the hero, then active projectiles unless the current screen is a PlayScene, then
     * pending decors, each placed by sort key.
     */
    public final void collectVisible() {
        this.visible.removeAllElements();

        int index;
        SpriteEntity sprite;
        // The byte counter is enough because nearCount never exceeds 125.
        for(index = 0; index < this.nearCount; index = (byte)(index + 1)) {
            sprite = this.sprites[this.nearIndices[index]];
            if (sprite != null && !sprite.isStationary() && sprite.getFlagSet().has(16)) {
                this.insertSorted(sprite);
            }
        }

        if (this.heroes != null) {
            index = 0;

            for(int last = 0; index <= last; ++index) {
                if (this.heroes[index] != null && this.heroes[index].getFlagSet().has(16)) {
                    this.insertSorted(this.heroes[index]);
                }
            }
        }

        if (!(ScreenManager.getInstance().getCurrent() instanceof PlayScene) && !(ScreenManager.getInstance().getCurrent() instanceof PlayScene) && !(ScreenManager.getInstance().getCurrent() instanceof PlayScene)) {
            Projectile[] projectiles = ParticleManager.getInstance().collectActive();
            if (projectiles != null) {
                for(int projectile = 0; projectile < projectiles.length; ++projectile) {
                    this.insertSorted(projectiles[projectile]);
                }
            }
        }

        Decor[] decors = DecorManager.getInstance().collectPending();
        if (decors != null) {
            int decor = 0;

            for(int count = decors.length; decor < count; ++decor) {
                this.insertSorted(decors[decor]);
            }
        }

    }

    /**
     * The first pass walks sprites backwards from the last index down to 1, so slot 0 is never
     * examined; sprites beyond 125 in either list are dropped. The second pass, forward over every
     * slot, resets the flags of each ready Hero that has neither flag 8 nor flag 8192.
     */
    public final void refreshActive() {
        this.activeCount = 0;
        this.nearCount = 0;
        Rect2 worldBounds = Camera.getInstance().worldBounds;
        Rect2 limitRect = Camera.getInstance().limitRect;
        int index = this.sprites.length;

        passes:
        while(true) {
            while(true) {
                --index;
                if (index <= 0) {
                    index = 0;

                    while(true) {
                        if (index >= this.sprites.length) {
                            break passes;
                        }

                        SpriteEntity sprite = this.sprites[index];
                        if (sprite != null && sprite instanceof Hero && !sprite.getFlagSet().has(8) && !sprite.getFlagSet().has(8192)) {
                            Hero hero = (Hero)sprite;
                            if (hero.isReady()) {
                                hero.resetFlags();
                            }
                        }

                        ++index;
                    }
                }

                SpriteEntity candidate = this.sprites[index];
                if (candidate != null && !candidate.getFlagSet().has(8192) && needsUpdate(worldBounds, limitRect, candidate)) {
                    if (this.nearCount < 125) {
                        this.nearIndices[this.nearCount++] = (short)index;
                    }

                    // Active sprites are a subset of near ones: those whose position is also
                    // inside limitRect.
                    if (limitRect.contains(candidate.getPosition()) && this.activeCount < 125) {
                        this.activeIndices[this.activeCount++] = (short)index;
                    }
                }
            }
        }

    }

    /**
     * Returns the exit marker's entry array itself, or null when the level has no exit.
     */
    public final short[] getExitEntry() {
        return this.exitIndex == -1 ? null : this.entries[this.exitIndex];
    }

    /**
     * Runs the script player first, then near sprites with flag 8 that the effect manager accepts,
     * then the hero, projectiles and decors, and finally the menu and finish checks.
     */
    public final void tickActive() {
        int index;
        int count;
        SpriteEntity sprite;
        ScriptPlayer.getInstance().update();
        // Resume from the sprite that was updating when a play scene took over
        if (Cursor.index >= 0) {
            index = Cursor.index;
        } else {
            index = 0;
        }

        for(count = this.nearCount; index < count; ++index) {
            sprite = this.sprites[this.nearIndices[index]];
            if (sprite != null && sprite.getFlagSet().has(8) && EffectManager.getInstance().canAccept(sprite)) {
                sprite.update();
                // When an update switches to a PlayScene the index is saved and the rest of the
                // tick is skipped; the next call starts at that same index, so that sprite is
                // updated again first.
                if (ScreenManager.getInstance().getCurrent() instanceof PlayScene) {
                    Cursor.index = index;
                    return;
                }
            }
        }

        // Reached only after a full pass, so the next tick starts from the first near sprite.
        Cursor.index = -1;
        index = 0;
        count = 0;

        Projectile[] projectiles;
        int item;
        for(item = 0; index <= count; ++index) {
            if (this.heroes[index] != null && this.heroes[index].getFlagSet().has(8) && EffectManager.getInstance().canAccept(this.heroes[index])) {
                this.heroes[index].update();
            }
        }

        projectiles = ParticleManager.getInstance().collectActive();
        if (projectiles != null) {
            for(item = 0; item < projectiles.length; ++item) {
                projectiles[item].update();
            }
        }

        Decor[] decors = DecorManager.getInstance().collectPending();
        if (decors != null) {
            item = 0;

            for(int decorCount = decors.length; item < decorCount; ++item) {
                decors[item].update();
            }
        }

        // A focus marked 8192 opens menu 1, and that branch takes precedence over the finish
        // check.
        if (this.focus != null && this.focus.getFlagSet().has(8192)) {
            BaseScreen.openMenu(1);
        } else if (this.focus != null && this.exitIndex != -1 && ConfigStore.getValue(7) == 1 && this.focus.getX() >= this.goalX) {
            // With every enemy beaten (counter 7 back at 1), the hero at the goal ends the stage;
            // the last frame stays behind the result as its backdrop.
            BaseScreen.needsReload = true;
            ScreenManager.getInstance().setScreen(new ResultScreen());
        }

    }

    /**
     * Updates near sprites and the hero that have flag 2056, without the effect-manager check or
     * Cursor handling that tickActive uses.
     */
    public final void tickHeroes() {
        int index = 0;

        for(; index < this.nearCount; index = (byte)(index + 1)) {
            SpriteEntity sprite = this.sprites[this.nearIndices[index]];
            if (sprite != null && sprite.getFlagSet().has(2056)) {
                sprite.update();
            }
        }

        index = 0;

        for(int last = 0; index <= last; ++index) {
            if (this.heroes[index] != null && this.heroes[index].getFlagSet().has(2056)) {
                this.heroes[index].update();
            }
        }

    }
}
