/*
 * Holds the shared animation (HeroSpec) and atom tables and per-entry flag tables, and maps small
 * slot numbers onto animation table indices. loadConfig reads the slot indices, table sizes and
 * entry rows. The static loaders then fill the animation and atom arrays lazily, either one file
 * per entry under a bit mask or from one pack file, and they skip entries already present. The
 * slot methods resolve a slot through getAnimation, then draw, advance or test that animation with
 * a caller-owned short state array; state[0] is passed to draw as the frame.
 */
package engine.data;

import app.core.Point;
import app.core.ResourceReader;
import app.core.TextPainter;

import engine.GameCanvas;
import engine.data.anim.Atom;
import engine.data.anim.HeroSpec;
import engine.data.sprite.motion.MotionData;
import engine.util.GameUtils;

import java.io.IOException;

public final class GameResources {
    public short[] entryFirst;
    public short[] entryType;
    public byte[] entryFlagsA;
    public byte[] entryFlagsB;
    public byte[] entryFlagsC;
    public short entryCount;

    public short animationCount;

    public short atomCount;
    public short tileAtomCount;

    public HeroSpec[] animations;
    public Atom[] atoms;
    private static GameResources instance;

    private short slot0;

    private short slot1;

    private short slot2;

    private short slot3;

    private GameResources() {
    }

    /**
     * Returns true when the slot has no animation, or when state[0] and state[1] are both zero
     * after advancing, so a missing animation counts as finished at once.
     */
    public final boolean advanceSlot(int slot, int action, short[] state) {
        boolean finished = true;
        HeroSpec animation = this.getAnimation(slot);
        if(animation != null) {
            animation.advanceFrame(action, state);
            if(state[0] != 0 || state[1] != 0) {
                finished = false;
            }
        }

        return finished;
    }

    /**
     * Slot -1 returns the UI layout's first animation, which is drawn against the UI atom table
     * (see updateSlot). Slots 0 to 3 come from the last loaded config. Slots 5, 8 and 9 map to the
     * fixed indices 15, 8 and 2, and slots 6 and 7 follow the current game's fields. Slot 4 and
     * any unlisted number give null.
     */
    public final HeroSpec getAnimation(int slot) {
        int index = -1;
        switch (slot) {
            case -1:
                return UiLayout.getInstance().animations[0];
            case 0:
                index = this.slot0;
                break;
            case 1:
                index = this.slot1;
                break;
            case 2:
                index = this.slot2;
                break;
            case 3:
                index = this.slot3;
                break;
            case 4:
                index = -1;
                break;
            case 5:
                index = 15;
                break;
            case 6:
                index = GameCanvas.game.slot6Animation;
                break;
            case 7:
                index = GameCanvas.game.slot7Animation;
                break;
            case 8:
                index = 8;
                break;
            case 9:
                index = 2;
                break;
        }

        // Indices other than -1 are not range checked. The table must be larger than every slot
        // value, including the level's indices used by slots 6 and 7.
        return index == -1?null:this.animations[index];
    }

    /**
     * Index 7 loads "/res/atoms/7.atom" into atoms[7]. A failure on close is only printed, and the
     * atom stays stored.
     */
    public static final void loadAtom(Atom[] atoms, int index) {
        ResourceReader reader = new ResourceReader("/res/atoms/" + index + ".atom");
        atoms[index] = Atom.read(reader);
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as getAnimation, but it returns the table index. Slot -1, slot 4 and any
     * unlisted slot all give -1 here.
     */
    public final int getSlotIndex(int slot) {
        short index = -1;
        switch (slot) {
            case 0:
                index = this.slot0;
                break;
            case 1:
                index = this.slot1;
                break;
            case 2:
                index = this.slot2;
                break;
            case 3:
                index = this.slot3;
                break;
            case 5:
                index = 15;
                break;
            case 6:
                index = GameCanvas.game.slot6Animation;
                break;
            case 7:
                index = GameCanvas.game.slot7Animation;
                break;
            case 8:
                index = 8;
                break;
            case 9:
                index = 2;
        }

        return index;
    }

    /**
     * File layout: four slot indices, then the animation, tile atom and atom counts as shorts, a
     * one-byte entry count, then two shorts and three bytes per entry.
     */
    public final void loadConfig(String path) {
        ResourceReader reader = new ResourceReader(path);

        try {
            this.slot0 = reader.readShort();
            this.slot1 = reader.readShort();
            this.slot2 = reader.readShort();
            this.slot3 = reader.readShort();
            this.animationCount = reader.readShort();
            // The animation and atom arrays are sized only on the first load. Later configs keep
            // the existing arrays and whatever they hold, even if the new counts differ, while the
            // tile table below is replaced on every call.
            if(this.animations == null) {
                this.animations = new HeroSpec[this.animationCount];
            }

            this.tileAtomCount = reader.readShort();
            TileMap.tileDefs = new Atom[this.tileAtomCount];
            this.atomCount = reader.readShort();
            if(this.atoms == null) {
                this.atoms = new Atom[this.atomCount];
            }

            // The count is read as a signed byte, so the file can describe at most 127 entries.
            this.entryCount = reader.readByte();
            this.entryFirst = new short[this.entryCount];
            this.entryType = new short[this.entryCount];
            this.entryFlagsA = new byte[this.entryCount];
            this.entryFlagsB = new byte[this.entryCount];
            this.entryFlagsC = new byte[this.entryCount];

            for(int i = 0; i < this.entryCount; ++i) {
                this.entryFirst[i] = reader.readShort();
                this.entryType[i] = reader.readShort();
                this.entryFlagsA[i] = reader.readByte();
                this.entryFlagsB[i] = reader.readByte();
                this.entryFlagsC[i] = reader.readByte();
            }

            // Close is reached only when every read succeeds. On an IOException the trace is
            // printed and the fields read so far stay set.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static GameResources getInstance() {
        if(instance == null) {
            instance = new GameResources();
        }
        return instance;
    }

    /**
     * A null state draws frame 0. The animation is never flipped here and its state is not
     * advanced.
     */
    public final void drawSlot(TextPainter painter, int slot, int action, Point position, short[] state) {
        HeroSpec animation = this.getAnimation(slot);
        if(animation != null) {
            animation.draw(painter, action, state!=null?state[0]:0, position, false);
        }

    }

    /**
     * Loads each atom whose mask bit is set and whose slot is still null. Bit i sits in mask[i /
     * 64] at position i % 64, so i = 70 tests bit 6 of mask[1]. The mask needs one long per 64
     * atoms.
     */
    public static final void loadAtoms(Atom[] atoms, long[] mask) {
        int count = atoms.length;

        for(int i = 0; i < count; ++i) {
            if((mask[i / 64] & 1L << i % 64) != 0L && atoms[i] == null) {
                loadAtom(atoms, i);
            }
        }

    }

    /**
     * Returns false when the slot has no animation. Otherwise it passes the action and state[0] to
     * hasFrameFlag, so state must not be null.
     */
    public final boolean testSlot(int slot, int action, short[] state) {
        boolean result = false;
        HeroSpec animation = this.getAnimation(slot);
        if(animation != null) {
            result = animation.hasFrameFlag(action, state[0]);
        }

        return result;
    }

    /**
     * Builds a new MotionData from the entry's entryFlagsB byte on each call. entry must be below
     * the entryCount of the last config.
     */
    public static MotionData getEntryFlags(short entry) {
        return new MotionData(getInstance().entryFlagsB[entry]);
    }

    /**
     * Draws the frame in state[0] and then advances it, so the frame shown is the one before the
     * step. For slot -1 the static HeroSpec.atoms is switched to the UI atom table around both
     * calls and then put back, since that animation comes from UiLayout. Returns true when there
     * is no animation or when both state values end at zero.
     */
    public final boolean updateSlot(TextPainter painter, int slot, int action, Point position, short[] state, boolean flip) {
        boolean finished = true;
        HeroSpec animation = this.getAnimation(slot);
        if(slot == -1) {
            if(animation != null) {
                Atom[] savedAtoms = HeroSpec.atoms;
                HeroSpec.atoms = UiLayout.getInstance().atoms;
                animation.draw(painter, action, state[0], position, flip);
                animation.advanceFrame(action, state);
                HeroSpec.atoms = savedAtoms;
                finished = state[0] == 0 && state[1] == 0;
            }
        } else if(animation != null) {
            animation.draw(painter, action, state[0], position, flip);
            animation.advanceFrame(action, state);
            finished = state[0] == 0 && state[1] == 0;
        }

        return finished;
    }

    /**
     * Same mask test as loadAtoms, reading "/res/animations/<i>.ani" and recording i as the
     * animation's index.
     */
    public static final void loadAnimations(HeroSpec[] animations, long[] mask) {
        int count = animations.length;

        for(int i = 0; i < count; ++i) {
            if((mask[i / 64] & 1L << i % 64) != 0L && animations[i] == null) {
                ResourceReader reader = new ResourceReader("/res/animations/" + i + ".ani");
                animations[i] = HeroSpec.read(reader);
                animations[i].index = i;

                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Reads the requested animations from a pack, then the atoms those animations use.
    public static final HeroSpec[] loadPack(String path, int[] ids, HeroSpec[] animations, Atom[] atoms) {
        // Pack layout as read here: the animation and atom counts, animationTotal + 1 int offsets,
        // the animation data, then atomTotal + 1 int offsets and the atom data. Each offset table
        // counts from the start of the data that follows it. Any exception is printed, and the
        // partly filled array is still returned.
        try {
            ResourceReader reader = new ResourceReader(path);
            long[] atomMask = new long[atoms.length / 64 + 1];
            short animationTotal = reader.readShort();
            short atomTotal = reader.readShort();
            int[] animationOffsets = new int[animationTotal + 1];

            for(int i = 0; i < animationOffsets.length; ++i) {
                animationOffsets[i] = reader.readInt();
            }

            // The reader only moves forward by skipping, so ids are sorted in place (this reorders
            // the caller's array). Example: ids {5, 2} become {2, 5}; the reader skips offsets[2],
            // reads animation 2, sets position to offsets[3], then skips offsets[5] - offsets[3].
            // Each read must consume exactly the bytes up to the next offset.
            GameUtils.sortAscending(ids);
            int position = 0;

            for(int i = 0; i < ids.length; ++i) {
                int id = ids[i];
                // An already loaded id leaves position unchanged, so the next skip also covers its
                // bytes.
                if(animations[id] == null) {
                    reader.skip(animationOffsets[id] - position);
                    animations[id] = HeroSpec.read(reader);
                    animations[id].index = id;
                    position = animationOffsets[id + 1];
                }
            }

            reader.skip(animationOffsets[animationOffsets.length - 1] - position);
            int[] atomOffsets = new int[atomTotal + 1];

            for(int i = 0; i < atomOffsets.length; ++i) {
                atomOffsets[i] = reader.readInt();
            }

            // The atom mask covers every non-null animation in the array, including ones loaded
            // earlier, so their missing atoms are read as well.
            for(int i = 0; i < animations.length; ++i) {
                if(animations[i] != null) {
                    animations[i].markAtoms(atomMask);
                }
            }

            // Atom offsets count from the start of the atom data, so position restarts at zero.
            position = 0;

            for(int i = 0; i < atoms.length; ++i) {
                if((atomMask[i / 64] & 1L << i % 64) != 0L && atoms[i] == null) {
                    reader.skip(atomOffsets[i] - position);
                    atoms[i] = Atom.read(reader);
                    position = atomOffsets[i + 1];
                }
            }

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return animations;
    }
}
