/*
 * Wraps the stream from ResourceMap.openStream in a DataInputStream and forwards each read to it.
 * Callers pull big-endian primitives, UTF strings and raw bytes in the order the resource stores
 * them, then call close.
 */
package app.core;

import engine.util.ResourceMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {
   private DataInputStream input;
   public ResourceReader(String path) {
      InputStream stream = ResourceMap.openStream(path);
      this.input = new DataInputStream(stream);
   }

   public final byte readByte() throws IOException {
      return this.input.readByte();
   }

   public final void skip(int count) throws IOException {
      // skipBytes can skip fewer than count bytes near the end of the stream, and the number
      // actually skipped is dropped.
      this.input.skipBytes(count);
   }

   public final void readFully(byte[] buffer) throws IOException {
      this.input.readFully(buffer);
   }

   public final short readShort() throws IOException {
      return this.input.readShort();
   }

   public final int readInt() throws IOException {
      return this.input.readInt();
   }

   public final long readLong() throws IOException {
      return this.input.readLong();
   }

   public final void close() throws IOException {
      this.input.close();
   }

   public final String readUTF() throws IOException {
      return this.input.readUTF();
   }
}
