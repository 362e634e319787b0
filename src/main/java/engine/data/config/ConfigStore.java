/*
 * Reads the game's variable table from a resource file and keeps it in two shared static arrays.
 * Variables flagged as kept are packed into the DB_ZERO_CONFIG record and unpacked again in the
 * same index order. An instance parses one level's script section into parallel arrays, indexed by
 * script and then by command. load(String) must run before getValue, setValue, save or load();
 * until then the static arrays are null.
 */
package engine.data.config;

import app.core.RecordStoreUtil;
import app.core.ResourceReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's short variables (static), and one level's scripts (an instance read from the level
 * file). Variables marked kept in the data file are the ones save and load carry through the
 * record store.
 */
public final class ConfigStore {
    /**
     * Parallel arrays of equal length, indexed by variable number; kept[i] != 0 marks values[i]
     * for the record store.
     */
    private static short[] values;
    private static byte[] kept;

    // Per script: the trigger (0 at level start, 1 once the hero's x reaches the trigger value),
    // then per command its opcode, arguments and text.
    public byte[] triggers;
    public short[] triggerValues;
    public byte[][] commands;
    public short[][][] args;
    public String[][] texts;

    public static short getValue(int index) {
        return values[index];
    }

    public static void setValue(int index, short value) {
        values[index] = value;
    }

    public static void load(String path) {
        ResourceReader reader = new ResourceReader(path);

        try {
            // File layout is a short count, then for each variable a short value and a byte flag.
            // For example, a count of 2 reads 2 + 2 * (2 + 1) = 8 bytes.
            short count = reader.readShort();
            values = new short[count];
            kept = new byte[count];

            for(int i = 0; i < count; ++i) {
                values[i] = reader.readShort();
                kept[i] = reader.readByte();
            }

            reader.close();
        } catch (IOException e) {
            // If reading fails partway, the values read so far stay in place and the rest stay 0.
            e.printStackTrace();
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            // Writes only the kept values, two bytes each, with no index or count. For example,
            // kept {1,0,1} writes values[0] then values[2], which is 4 bytes.
            for(int i = 0; i < values.length; ++i) {
                if(kept[i] != 0) {
                    out.writeShort(values[i]);
                }
            }

            out.close();
            RecordStoreUtil.saveRecord(buffer.toByteArray(), "DB_ZERO_CONFIG");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the first save there is no record, and the values stay as they are.
     */
    public static void load() {
        byte[] data = RecordStoreUtil.loadRecord("DB_ZERO_CONFIG");
        if(data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

                // The record carries no indices, so these flags must match the ones in force when
                // save wrote it.
                for(int i = 0; i < values.length; ++i) {
                    if(kept[i] != 0) {
                        values[i] = in.readShort();
                    }
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each script this reads a byte trigger, a short trigger value and a short command count.
     * For each command it reads a byte opcode, a byte argument count, that many shorts and a UTF
     * text.
     */
    public final void load(ResourceReader reader) throws IOException {
        short count = reader.readShort();
        this.triggers = new byte[count];
        this.triggerValues = new short[count];
        this.commands = new byte[count][];
        this.args = new short[count][][];
        this.texts = new String[count][];

        for(int script = 0; script < count; ++script) {
            this.triggers[script] = reader.readByte();
            this.triggerValues[script] = reader.readShort();
            short commandCount = reader.readShort();
            this.commands[script] = new byte[commandCount];
            this.args[script] = new short[commandCount][];
            this.texts[script] = new String[commandCount];

            for(int command = 0; command < commandCount; ++command) {
                this.commands[script][command] = reader.readByte();
                // The argument count is a single byte read before the arguments; a count of 3
                // sizes the array to 3 and reads three shorts.
                this.args[script][command] = new short[reader.readByte()];

                for(int i = 0; i < this.args[script][command].length; ++i) {
                    this.args[script][command][i] = reader.readShort();
                }

                this.texts[script][command] = reader.readUTF();
            }
        }
    }

    /**
     * Afterwards the script arrays are null, so ScriptPlayer.load or TimerManager.update would
     * throw NullPointerException on this instance until load(ResourceReader) runs again.
     */
    public final void release() {
        this.triggers = null;
        this.triggerValues = null;
        this.commands = null;
        this.args = null;
        this.texts = null;
    }
}
