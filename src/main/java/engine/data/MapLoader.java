/*
 * Reads a packed map resource into four static tables in a fixed order: tile layers of 3-short
 * entries, then the particle table through ParticleTable.load on the same reader, object layers of
 * 5-short entries, a spawn table of byte values, and trigger layers of 3-short entries. Each count
 * is a short read just before the items it counts, so the stream must follow this exact sequence.
 * A table is stored only after it has been read in full, and any exception is printed, leaving the
 * tables not yet reached as they were.
 */
package engine.data;

import app.core.ResourceReader;

import engine.particle.ParticleTable;

public final class MapLoader {
   static short[][][] tileLayers;
   static short[][][] objectLayers;
   static short[][]   spawnTable;
   static short[][][] triggerLayers;

   public static void load(String path) {
      ResourceReader reader = new ResourceReader(path);

      try {
         short layerCount = reader.readShort();
         short[][][] layers = new short[layerCount][][];

         for (int i = 0; i < layerCount; ++i) {
            short entryCount = reader.readShort();
            short[][] entries = new short[entryCount][];
            for (int j = 0; j < entryCount; ++j) {
               entries[j] = new short[]{reader.readShort(), reader.readShort(), reader.readShort()};
            }
            layers[i] = entries;
         }

         tileLayers = layers;
         // ParticleTable reads its own section from the same stream here, so its data sits between
         // the tile layers and the object layers.
         ParticleTable.load(reader);

         short objectLayerCount = reader.readShort();
         short[][][] objLayerEntries = new short[objectLayerCount][][];

         for (int i = 0; i < objectLayerCount; ++i) {
            short count = reader.readShort();
            short[][] entries = new short[count][];
            for (int j = 0; j < count; ++j) {
               entries[j] = new short[]{reader.readShort(), reader.readShort(), reader.readShort(), reader.readShort(), reader.readShort()};
            }
            objLayerEntries[i] = entries;
         }

         objectLayers = objLayerEntries;
         short spawnRefCount = reader.readShort();
         short[][] spawnRefs = new short[spawnRefCount][];

         for (int i = 0; i < spawnRefCount; ++i) {
            // The stored count is of pairs, so a count of 3 reads 6 bytes, each sign-extended into
            // a short.
            int entryCount = reader.readShort() << 1;
            short[] spawnEntry = new short[entryCount];

            for (int j = 0; j < entryCount; ++j) {
               spawnEntry[j] = reader.readByte();
               // The row is stored from inside the loop, so a spawn entry with a zero count stays
               // null in the table.
               spawnRefs[i] = spawnEntry;
            }
         }

         spawnTable = spawnRefs;
         short triggerLayerCount = reader.readShort();
         short[][][] triggerLayerEntries = new short[triggerLayerCount][][];

         for (int i = 0; i < triggerLayerCount; ++i) {
            short entryCount = reader.readShort();
            short[][] entries = new short[entryCount][];
            for (int j = 0; j < entryCount; ++j) {
               entries[j] = new short[]{reader.readShort(), reader.readShort(), reader.readShort()};
            }
            triggerLayerEntries[i] = entries;
         }

         triggerLayers = triggerLayerEntries;
         reader.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
