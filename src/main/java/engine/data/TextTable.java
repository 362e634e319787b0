/*
 * Loads keys, names and tips from one resource, each an int count followed by that many UTF
 * strings, and serves the names and random tips.
 */
package engine.data;

import app.core.ResourceReader;

import engine.util.GameUtils;

public final class TextTable {
   private static String[] keys;
   private static String[] names;
   private static String[] tips;

   /**
    * Returns null before a load or when there are no tips; GameUtils.nextRandom is given the tip
    * count to choose the index.
    */
   public static String pickRandom() {
      if (tips == null) {
         return null;
      }

      if (tips.length > 0) {
         return tips[GameUtils.nextRandom(tips.length)];
      }

      return null;
   }

   public static void load(String path) {
      ResourceReader reader = new ResourceReader(path);

      try {
         int i = reader.readInt();
         keys = new String[i];

         for(int k = 0; k < i; ++k) {
            keys[k] = reader.readUTF();
         }

         i = reader.readInt();
         names = new String[i];

         int j;
         for(j = 0; j < i; ++j) {
            names[j] = reader.readUTF();
         }

         // Only the first name string is kept, split by GameUtils.splitLines; a zero name count
         // throws here, so the tips are then left unread.
         names = GameUtils.splitLines(names[0]);
         i = reader.readInt();
         tips = new String[i];

         for(j = 0; j < i; ++j) {
            tips[j] = reader.readUTF();
         }

         reader.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static String[] getNames() {
      return names;
   }
}
