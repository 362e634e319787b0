/*
 * Loads key-sequence slots from a resource; each select call advances all of them and returns the
 * value of the winning completed one, or 0 when none has completed.
 */
package engine.selection;

import app.core.ResourceReader;

import java.io.IOException;

public final class SlotSelector {
   private Slot[] slots;

   public SlotSelector(String path) {
      ResourceReader reader = new ResourceReader(path);

      try {
         this.slots = new Slot[reader.readByte()];

         for(int i = 0; i < this.slots.length; ++i) {
            byte codeLen = reader.readByte();
            int[] codes = new int[codeLen];

            for(int j = 0; j < codes.length; ++j) {
               codes[j] = reader.readInt();
            }

            // After the int codes each slot has a priority, a repeat flag where 1 means true, the
            // high byte, the timeout and the low byte.
            byte priority = reader.readByte();
            boolean flag  = reader.readByte() == 1;
            byte high     = reader.readByte();
            byte timeout  = reader.readByte();
            byte low      = reader.readByte();
            this.slots[i] = new Slot(codes, priority, flag, high, timeout, low);
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            reader.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public final short select() {
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i].update();
      }

      int     bestSlot  = -1;
      short   bestValue = 0;
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i].isActive()) {
            // A best value of 0 stands for none chosen, so the first active slot wins outright; a
            // later one replaces it only with strictly higher priority, resetting the slot it
            // displaces. validate then restarts the winner unless it repeats and its last key is
            // still held.
            if (bestValue == 0) {
               bestValue = this.slots[i].getValue();
               bestSlot = i;
               this.slots[i].validate();
            } else if (this.slots[i].getPriority() > this.slots[bestSlot].getPriority()) {
               this.slots[bestSlot].reset();
               bestValue = this.slots[i].getValue();
               bestSlot = i;
               this.slots[i].validate();
            }
         }
      }

      return bestValue;
   }
}
