/*
 * Holds particle rows read from a resource stream as data[kind][index], each row 14 shorts. load
 * must run before either getter, which otherwise throws IllegalArgumentException.
 */
package engine.particle;

import app.core.ResourceReader;
import java.io.IOException;

public final class ParticleTable {
    private static short[][][] data;

    public static void load(final ResourceReader resourceReader) throws IOException {
        // Each row has exactly 14 fields. The stream gives a group count, then for each group a
        // particle count and its rows, so 2 groups with 3 and 1 particles take 1+1+42+1+14 = 59
        // shorts.
        final byte fieldCount = 14;
        final short groupCount = resourceReader.readShort();
        ParticleTable.data = new short[groupCount][][];
        for (short group = 0; group < groupCount; ++group) {
            final short particleCount = resourceReader.readShort();
            ParticleTable.data[group] = new short[particleCount][];
            for (short particle = 0; particle < particleCount; ++particle) {
                final short[] row = new short[fieldCount];
                for (short field = 0; field < fieldCount; ++field) {
                    row[field] = resourceReader.readShort();
                }
                ParticleTable.data[group][particle] = row;
            }
        }
    }

    public static short[] getAttributes(final int kind, final int index) {
        if (ParticleTable.data == null) {
            throw new IllegalArgumentException("\u7c92\u5b50\u6570\u636e\u672a\u52a0\u8f7d");
        }
        // A kind or index that is too large throws IllegalArgumentException. The returned row is
        // the stored array itself, so changes made by a caller persist.
        if (kind >= ParticleTable.data.length || index >= ParticleTable.data[kind].length) {
            throw new IllegalArgumentException("\u7c92\u5b50\u5c5e\u6027\u7d22\u5f15\u8d8a\u754c!");
        }
        return ParticleTable.data[kind][index];
    }

    public static short[][] getGroup(final int kind) {
        if (ParticleTable.data == null) {
            throw new IllegalArgumentException("\u7c92\u5b50\u6570\u636e\u672a\u52a0\u8f7d");
        }
        if (kind >= ParticleTable.data.length) {
            throw new IllegalArgumentException("\u7c92\u5b50\u5c5e\u6027\u7d22\u5f15\u8d8a\u754c!");
        }
        return ParticleTable.data[kind];
    }
}
