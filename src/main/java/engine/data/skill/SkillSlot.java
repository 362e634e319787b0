package engine.data.skill;

import engine.data.GameData;
import engine.fight.auto.AutoBattleController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The owned pieces of one item. Each piece keeps the points it gives; equipping applies them to the
 * hero's stats and taking it off removes them again.
 */
public final class SkillSlot {
    private Vector pieces = new Vector();

    /**
     * The points a new piece of the item gives to stats 0 to 9, read from the item's row, followed
     * by the hero level and the variant it was made with.
     */
    public static short[] collect(short item, short level, short variant) {
        short[] data = new short[12];
        for (int i = 0; i < 10; i++) {
            data[i] = GameData.items[item][GameData.itemStatIndex + i];
        }
        data[10] = level;
        data[11] = variant;
        return data;
    }

    final int add(short[] data) {
        this.pieces.addElement(data);
        return this.pieces.size() - 1;
    }

    /**
     * Adds the piece's points through addStatBonus, so the stats that depend on them follow.
     */
    public final void applyStats(int index, int[] stats) {
        short[] data = (short[]) this.pieces.elementAt(index);
        for (int i = 0; i < 10; i++) {
            AutoBattleController.addStatBonus(stats, i, data[i]);
        }
    }

    public final void removeStats(int index, int[] stats) {
        short[] data = (short[]) this.pieces.elementAt(index);
        for (int i = 0; i < 10; i++) {
            AutoBattleController.addStatBonus(stats, i, -data[i]);
        }
    }

    /**
     * Drops the piece. The other pieces keep their indices.
     */
    public final void release(int index) {
        this.pieces.setElementAt(null, index);
    }

    final void load(DataInputStream stream) throws IOException {
        int count = stream.readShort();
        for (int i = 0; i < count; i++) {
            short[] data = null;
            if (stream.readBoolean()) {
                data = new short[12];
                for (int j = 0; j < data.length; j++) {
                    data[j] = stream.readShort();
                }
            }
            this.pieces.addElement(data);
        }
    }

    final void save(DataOutputStream stream) throws IOException {
        stream.writeShort(this.pieces.size());
        for (int i = 0; i < this.pieces.size(); i++) {
            short[] data = (short[]) this.pieces.elementAt(i);
            stream.writeBoolean(data != null);
            for (int j = 0; data != null && j < data.length; j++) {
                stream.writeShort(data[j]);
            }
        }
    }
}
