/*
 * Reads one entry from a reader as two shorts, id then value, and returns itself so calls can
 * chain.
 */
package engine.data.item;

import app.core.ResourceReader;

import java.io.IOException;

public final class ItemEntry {
    public short id;
    public short value;

    public final ItemEntry read(ResourceReader reader) throws IOException {
        this.id = reader.readShort();
        this.value = reader.readShort();
        return this;
    }
}
