/*
 * Matches one timed key sequence: update advances while the next expected key is pressed, restarts
 * after a run of misses, and sets the progress to -1 once every code has matched.
 */
package engine.selection;

import engine.support.KeyState;

public final class Slot {
   private byte[] state;
   private int[] indices;
   private byte low;

   public Slot(int[] codes, byte priority, boolean flag, byte high, byte timeout, byte low) {
      this.indices = codes;
      // Bytes 4 and 5 are the progress index and the current run of misses.
      this.state = new byte[]{priority, (byte) (flag ? 1 : 0), high, timeout, 0, 0};
      this.low = low;
   }

   public final boolean isActive() {
      return this.state[4] == -1;
   }

   public final short getValue() {
      // High 1 and low -1 give 0x01FF = 511; the mask stops low from sign-extending.
      return (short)(this.state[2] << 8 | this.low & 255);
   }

   public final byte getPriority() {
      return this.state[0];
   }

   public final void reset() {
      this.state[4] = 0;
      this.state[5] = 0;
   }

   public final void update() {
      if (this.state[4] >= 0) {
         if (KeyState.isPressed(this.indices[this.state[4]])) {
            this.state[4]++;
            this.state[5] = 0;
            if (this.state[4] >= this.indices.length) {
               this.state[4] = -1;
            }

         } else {
            byte misses = (byte)(this.state[5] + 1);
            this.state[5] = misses;
            // timeout must be nonzero; with 3, a third miss in a row restarts the sequence.
            if (misses % this.state[3] == 0) {
               this.reset();
            }
         }
      }
   }

   public final void validate() {
      boolean repeatable;
      if (this.state[1] == 1) {
         repeatable = true;
      } else {
         repeatable = false;
      }

      if (!repeatable || !KeyState.isHeld(this.indices[this.indices.length - 1])) {
         this.reset();
      }
   }
}
