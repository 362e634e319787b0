package engine.data.skill;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The hero's skills and belongings: a grid of pages of five skill slots with a cooldown each, the
 * unlocked skills, the owned items and the six equipment slots.
 */
public final class SkillBar {
    /**
     * Names of stats 0 to 9, as describe lists an item's points.
     */
    private static final String[] statNames = new String[] {"\u751f\u547d", "\u6cd5\u529b", "\u529b\u91cf", "\u654f\u6377", "\u66b4\u51fb", "\u95ea\u907f", "\u653b\u51fb", "\u6280\u80fd", "\u9632\u5fa1", "\u7ecf\u9a8c"};
    private short page;
    private short[][] grid;
    /**
     * Cooldown end times in milliseconds, indexed page*5+slot.
     */
    private long[] cooldownEnds;
    private boolean[] unlocked;
    private boolean[] kept;
    private int[] counts;
    private SkillSlot[] slots;
    /**
     * Item id in the high 16 bits and its piece index in the low 16, or -1 when empty.
     */
    private int[] equipped;

    /**
     * The skills the layout places in the grid start unlocked.
     */
    public SkillBar(short[][] layout, short pages, short skills, short items) {
        this.grid = new short[pages][5];
        this.cooldownEnds = new long[pages * 5];
        this.unlocked = new boolean[skills];
        this.counts = new int[items];
        this.slots = new SkillSlot[items];
        this.equipped = new int[6];
        this.clearEquipment();
        for (int p = 0; p < pages; p++) {
            for (int s = 0; s < 5; s++) {
                this.grid[p][s] = layout[p][s];
                if (layout[p][s] != -1) {
                    this.unlocked[layout[p][s]] = true;
                }
            }
        }
    }

    public final short getPage() {
        return this.page;
    }

    public final void setPage(short page) {
        this.page = page;
    }

    public final short getSkill(int page, int slot) {
        return this.grid[page][slot];
    }

    public final void setSkill(int page, int slot, short skill) {
        this.grid[page][slot] = skill;
    }

    public final void clearSlot(int page, int slot) {
        this.grid[page][slot] = -1;
    }

    /**
     * True when the skill sits in a grid slot.
     */
    public final boolean isEquipped(short skill) {
        for (int p = 0; p < this.grid.length; p++) {
            for (int s = 0; s < 5; s++) {
                if (this.grid[p][s] == skill) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the skill out of every grid slot that holds it.
     */
    public final void unequip(short skill) {
        for (int p = 0; p < this.grid.length; p++) {
            for (int s = 0; s < 5; s++) {
                if (this.grid[p][s] == skill) {
                    this.grid[p][s] = -1;
                }
            }
        }
    }

    public final boolean isUnlocked(short skill) {
        return this.unlocked[skill];
    }

    public final void unlockSkill(short skill) {
        this.unlocked[skill] = true;
    }

    /**
     * Unlocks every skill; the flags it replaces are kept for restore.
     */
    public final void unlockAll() {
        this.kept = new boolean[this.unlocked.length];
        for (int i = 0; i < this.unlocked.length; i++) {
            this.kept[i] = this.unlocked[i];
            this.unlocked[i] = true;
        }
    }

    public final void restore() {
        if (this.kept != null) {
            this.unlocked = this.kept;
            this.kept = null;
        }
    }

    public final boolean isAllUnlocked() {
        for (int i = 0; i < this.unlocked.length; i++) {
            if (!this.unlocked[i]) {
                return false;
            }
        }
        return true;
    }

    public final short size() {
        return (short) this.unlocked.length;
    }

    public final boolean isCoolingDown(int index) {
        return this.cooldownEnds[index] > System.currentTimeMillis();
    }

    public final long getCooldownEnd(int index) {
        return this.cooldownEnds[index];
    }

    public final void setCooldownEnd(int index, long end) {
        this.cooldownEnds[index] = end;
    }

    public final void resetCooldowns() {
        for (int i = 0; i < this.cooldownEnds.length; i++) {
            this.cooldownEnds[i] = 0L;
        }
    }

    /**
     * Sets how many of a stock item the hero holds.
     */
    public final void setLevel(short item, int count) {
        this.counts[item] = count;
    }

    public final SkillSlot getSlot(short item) {
        if (this.slots[item] == null) {
            this.slots[item] = new SkillSlot();
        }
        return this.slots[item];
    }

    /**
     * Adds one owned piece of the item with the points collect gave it.
     *
     * @return the piece's index within getSlot(item)
     */
    public final int setSlots(short item, short[] data) {
        return this.getSlot(item).add(data);
    }

    public final void equip(byte type, short item, short index) {
        this.equipped[type] = item << 16 | index;
    }

    public final int getEquipped(byte type) {
        return this.equipped[type];
    }

    /**
     * Empties an equipment slot.
     *
     * @return what it held, or -1
     */
    public final int unequip(byte type) {
        int data = this.equipped[type];
        this.equipped[type] = -1;
        return data;
    }

    /**
     * @return the equipment slot holding this piece, or -1
     */
    public final int findEquipSlot(short item, short index) {
        for (int type = 0; type < this.equipped.length; type++) {
            if (this.equipped[type] == (item << 16 | index)) {
                return type;
            }
        }
        return -1;
    }

    public final void clearEquipment() {
        for (int type = 0; type < this.equipped.length; type++) {
            this.equipped[type] = -1;
        }
    }

    /**
     * Lists the points the item gives, one stat a line.
     */
    public static String describe(short item) {
        StringBuffer text = new StringBuffer();
        short[] points = SkillSlot.collect(item, (short) 0, (short) 0);
        for (int i = 0; i < statNames.length; i++) {
            if (points[i] != 0) {
                text.append(statNames[i]).append('+').append(points[i]).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Must read exactly what save writes. Cooldowns are not stored.
     */
    public final void load(DataInputStream stream) throws IOException {
        this.page = stream.readShort();
        for (int p = 0; p < this.grid.length; p++) {
            for (int s = 0; s < 5; s++) {
                this.grid[p][s] = stream.readShort();
            }
        }
        for (int i = 0; i < this.unlocked.length; i++) {
            this.unlocked[i] = stream.readBoolean();
        }
        for (int i = 0; i < this.counts.length; i++) {
            this.counts[i] = stream.readInt();
            this.slots[i] = stream.readBoolean() ? new SkillSlot() : null;
            if (this.slots[i] != null) {
                this.slots[i].load(stream);
            }
        }
        for (int type = 0; type < this.equipped.length; type++) {
            this.equipped[type] = stream.readInt();
        }
    }

    public final void save(DataOutputStream stream) throws IOException {
        stream.writeShort(this.page);
        for (int p = 0; p < this.grid.length; p++) {
            for (int s = 0; s < 5; s++) {
                stream.writeShort(this.grid[p][s]);
            }
        }
        for (int i = 0; i < this.unlocked.length; i++) {
            stream.writeBoolean(this.unlocked[i]);
        }
        for (int i = 0; i < this.counts.length; i++) {
            stream.writeInt(this.counts[i]);
            stream.writeBoolean(this.slots[i] != null);
            if (this.slots[i] != null) {
                this.slots[i].save(stream);
            }
        }
        for (int type = 0; type < this.equipped.length; type++) {
            stream.writeInt(this.equipped[type]);
        }
    }
}
