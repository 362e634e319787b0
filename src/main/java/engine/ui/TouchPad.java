/*
 * Turns touch points into virtual key presses and a steering angle. touch hit-tests a disc around
 * the bottom-right corner and a round pad near the left edge, pressing keys through KeyState, then
 * sets angle from the touch position on the pad and, when enabled, checks HUD buttons. release
 * clears the angle, and clears the selection when the touch lifts in the selected zone. The
 * instance is a lazily created singleton, while the zone tables and selection state are static.
 */
package engine.ui;

import app.core.Rect2;

import engine.GameCanvas;
import engine.data.UiLayout;
import engine.scene.menu.HudPanel;
import engine.support.KeyState;

import javax.microedition.lcdui.Image;

public final class TouchPad {
   private static TouchPad instance;
   private static Image[] icons;
   private static Image[] hoverIcons;
   private static Image[] rotatedIcons;
   private static Image[] rotatedHoverIcons;
   public static short angle = 0;
   public static boolean touched = false;
   private static short[][] outerRing;
   private static short[][] innerRing;
   private static final int[][] zones;
   private static short[] zoneIds;
   private static short[] zoneOffsets;
   /**
    * The zone last applied; lastSelected decides whether keys are reset when the zone changes.
    */
   public static int selected = 0;
   public static int lastSelected = 0;
   private boolean enabled = false;
   /**
    * An empty array used only as the monitor for the wait in applyZone.
    */
   byte[] lock = new byte[0];

   private TouchPad() {
      icons = new Image[9];
      hoverIcons = new Image[9];

      try {
         rotatedIcons = new Image[4];
         rotatedHoverIcons = new Image[4];
         rotatedIcons[1] = mirror(rotatedIcons[0]);
         rotatedIcons[2] = mirror(rotatedIcons[3]);
         rotatedHoverIcons[1] = mirror(rotatedHoverIcons[0]);
         rotatedHoverIcons[2] = mirror(rotatedHoverIcons[3]);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Hit test against the corner button centred on the bottom-right screen corner.
   private int findZone(int x, int y, boolean apply) {
      short zone = 0;

      for(int index = 0; index < outerRing.length; ++index) {
         // Distance is measured from (512, 320) for every entry: (440, 260) gives sqrt(8784), 93,
         // inside 105, so the result is zoneIds[0], -5; outside it stays 0.
         short distance = (short)Math.sqrt(((x - 512) * (x - 512) + (y - 320) * (y - 320)));
         if (distance <= 105) {
            if (apply) {
               this.applyZone(zoneIds[index]);
            }

            zone = zoneIds[index];
            break;
         }
      }

      return zone;
   }

   public static TouchPad getInstance() {
      if (instance == null) {
         instance = new TouchPad();
      }

      return instance;
   }

   // Returns a copy of the image rotated by 180 degrees.
   private static Image mirror(Image image) throws Exception {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] row = new int[width];
      int[] pixels = new int[width * height];

      for(int rowIndex = 0; rowIndex < height; ++rowIndex) {
         image.getRGB(row, 0, width, 0, rowIndex, width, 1);

         for(int column = 0; column < width; ++column) {
            // Pixel (row, column) goes to the mirrored linear position, so in a 2x2 image (0,0)
            // lands at index 3.
            pixels[width * height - (rowIndex * width + column) - 1] = row[column];
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }

   /**
    * Zone 0 is always applied, other zones only while enabled. A change of zone resets keys before
    * the new press, and wait pauses the calling thread up to 50 ms with the monitor released.
    */
   private void applyZone(int zone) {
      if (zone == 0) {
         KeyState.pressKey(0);
         selected = zone;
         lastSelected = zone;
      } else if (this.enabled) {
         synchronized(this.lock) {
            if (lastSelected != zone) {
               KeyState.reset();
            }

            KeyState.pressKey(zone);
            selected = zone;
            lastSelected = zone;

            try {
               this.lock.wait(50L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }

   /**
    * coords holds centre x, centre y, width and height; innerRing[0] gives x 1 to 127 and y 185 to
    * 315.
    */
   private static boolean inside(int x, int y, short[] coords) {
      int left   = coords[0] - coords[2] / 2;
      int right  = coords[0] + coords[2] / 2;
      int top    = coords[1] - coords[3] / 2;
      int bottom = coords[1] + coords[3] / 2;
      return x >= left && x <= right && y >= top && y <= bottom;
   }

   /**
    * Inside the box and within radius ring[5], 65, the left half gives -3 and the rest, including
    * the centre, -4; inside the box beyond the radius it returns 0 and presses nothing, and
    * outside the box it presses zone 0 when apply is set.
    */
   private int checkInner(int x, int y, boolean apply) {
      short zone = -3;
      short[] ring = innerRing[0];
      if (inside(x, y, ring)) {
         // Only a touch (apply) holds the disc; release tests the same point without it.
         touched = apply;
         short centerX = ring[0];
         short centerY = ring[1];
         short distance = (short)Math.sqrt(((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)));
         Math.asin((double)(y - centerY) / (double)distance);

         if (distance <= ring[5]) {
            if (centerX > x) {
               if (apply) {
                  this.applyZone(zone);
               }

               return zone;
            }

            zone = -4;
            if (apply) {
               this.applyZone(zone);
            }

            return zone;
         }
      } else if (apply) {
         this.applyZone(0);
      }

      return 0;
   }

   public static void clearSelection() {
      selected = 0;
   }

   public final boolean touch(int touchX, int touchY) {
      this.findZone(touchX, touchY, true);
      this.checkInner(touchX, touchY, true);
      short[] ring  = innerRing[0];
      if (inside(touchX, touchY, ring)) {
         short x = ring[0];
         short y = ring[1];
         short distance = (short) Math.sqrt(((touchX - x) * (touchX - x) + (touchY - y) * (touchY - y)));
         short degrees = 0;
         // asin yields degrees from -90 to 90, truncated toward zero by the int cast.
         double radians = Math.asin((double)(touchY - y) / (double)distance);
         radians *= 180.0D;
         int rounded = (int)(radians / 3.141592653589793D);
         degrees = (short) rounded;
         int radius = ring[5];
         // Screen y grows downward, so angle runs clockwise from the right: (100, 250) gives 0,
         // (64, 300) gives 90, (30, 250) gives 180 and (64, 200) gives -90+360 = 270.
         if (degrees >= -90 && degrees <= 90 && distance <= radius) {
            if (touchX - x > 0 && touchY - y >= 0) {
               angle = degrees;
            } else if (touchX - x <= 0 && touchY - y > 0) {
               angle = (short) (180 - degrees);
            } else if (touchX - x < 0 && touchY - y <= 0) {
               angle = (short) (180 - degrees);
            } else {
               angle = (short) (degrees + 360);
            }
         }
      }


      if (this.enabled) {
         // Buttons 25 to 29 of layout group 8 map to focus indices 0 to 4, and every button
         // containing the point is handled.
         for(int button = 25; button <= 29; ++button) {
            if (Rect2.contains(UiLayout.getInstance().getRect(8, button), touchX, touchY)) {
               HudPanel.activeButton = button;
               GameCanvas.game.focus.tryRelease(button - 25);
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public final void disable() {
      this.enabled = false;
   }

   public final void release(int x, int y) {
      angle = 0;
      touched = false;

      int zone;
      // The pad is tested first; the selection clears only when the lift point lies in the
      // selected zone.
      if ((zone = this.checkInner(x, y, false)) == 0) {
         if ((zone = this.findZone(x, y, false)) != 0 && selected == zone) {
            selected = 0;
         }
      } else if (selected == zone) {
         selected = 0;
      }

   }

   public final void enable() {
      this.enabled = true;
   }

   static {
      outerRing  = new short[][]{{407, 215, 105, 105}};
      // Layout is centre x, centre y, width, height, then at index 5 the radius used by checkInner
      // and touch.
      innerRing  = new short[][]{{64, 250, 126, 130, 10, 65}};
      zones      = new int[][]{{35, 203, 33}, {36, 208, 17}, {33, 206, 10}, {38, 205, 6}};
      zoneIds    = new short[]{-5};
      zoneOffsets = new short[]{50, 56, -3, -4};
   }
}
