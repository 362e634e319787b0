/*
 * Renders text from a bitmap glyph file that the static initializer loads once. Each glyph is a
 * glyphSize by glyphSize grid of one-bit pixels, found by character code. drawText rasterizes a
 * string into a 4444 ARGB pixel buffer and blits it through Nokia DirectGraphics, and measureText
 * gives the width that drawing takes up.
 */
package app.core.font;

import app.core.ResourceReader;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   public static byte glyphSize;
   /**
    * Must be sorted in ascending signed short order for the binary search in drawText; characters
    * above 0x7FFF compare as negative.
    */
   private static short[] charCodes;
   private static byte[] glyphBits;
   private static int bytesPerGlyph;
   private static short[] pixelBuf;
   protected static final int[] palette = new int[]{12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752, 2293657, 1179562, 65467};

   static {
      loadFont();
   }

   public static final int measureText(String text) {
      int width = 0;
      if(text != null) {
         for(int i = text.length() - 1; i >= 0; --i) {
            if(text.charAt(i) < 127) {
               // Codes below 127 take half a glyph width; with glyphSize 16, "A" plus one
               // character of 127 or above measures 8 + 16 = 24.
               width += glyphSize >> 1;
            } else {
               width += glyphSize;
            }
         }
      }

      return width;
   }

   public static void loadFont() {
      if(charCodes == null) {
         ResourceReader reader = new ResourceReader("/data/h.dat");

         try {
            // File layout: a glyph size byte, a glyph count short, that many sorted character
            // codes, then glyphSize*glyphSize/8 bitmap bytes per glyph (32 bytes for size 16).
            glyphSize = reader.readByte();
            short glyphCount = reader.readShort();
            charCodes = new short[glyphCount];

            int i;
            for(i = 0; i < glyphCount; ++i) {
               charCodes[i] = reader.readShort();
            }

            bytesPerGlyph = glyphSize * glyphSize >> 3;
            glyphBits = new byte[bytesPerGlyph * glyphCount];
            reader.readFully(glyphBits);

            reader.close();
         } catch (Exception e) {
            System.out.println("\u5b57\u5e93\u521d\u59cb\u5316\u5931\u8d25\uff01");
         }
      }

   }

   public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color) {
      int offset = measureText(text);
      if((anchor & Graphics.HCENTER) != 0) {
         offset >>= 1;
      } else if((anchor & Graphics.RIGHT) == 0) {
         offset = 0;
      }

      x -= offset;
      // VCENTER and BASELINE both lift the text by half a glyph, and BOTTOM lifts it by a whole
      // one.
      y -= (anchor & Graphics.VCENTER) != 0?glyphSize >> 1:((anchor & Graphics.BOTTOM) != 0?glyphSize:((anchor & Graphics.BASELINE) != 0?glyphSize >> 1 : 0));
      int cursor = 0;
      int length = text.length();
      int width = measureText(text);
      pixelBuf = null;
      pixelBuf = new short[width * glyphSize];
      // An alpha byte of zero is made fully opaque, so plain RGB draws solid. Each channel is then
      // cut to its top 4 bits, so 0xFFFF8000 packs to 0xFF80.
      if((color & -16777216) == 0) {
         color |= -16777216;
      }

      // pack the ARGB colour into 4444 format
      short packed = (short)((color & -16777216) >>> 24 >> 4 << 12 | (color >> 16 & 255) >> 4 << 8 | (color >> 8 & 255) >> 4 << 4 | (color & 255) >> 4);

      for(int i = 0; i < length; ++i) {
         char ch = text.charAt(i);
         short code = (short)ch;
         // binary search for the glyph of this character
         int high = charCodes.length - 1;
         int low = 0;
         int index;
         while(true) {
            if(low > high) {
               index = -1;
               break;
            }
            index = low + high >> 1;
            if(charCodes[index] == code) {
               break;
            }
            if(charCodes[index] > code) {
               high = index - 1;
               continue;
            }
            if(charCodes[index] < code) {
               low = index + 1;
            }
         }

         if(index != -1) {
            int glyphOffset = index * bytesPerGlyph;
            for(int row = 0; row < glyphSize; ++row) {
               int rowStart = row * width;

               for(int col = 0; col < glyphSize; ++col) {
                  // Bits run row by row, least significant bit first within each byte.
                  int bit = glyphSize * row + col;
                  byte bits = glyphBits[bit / 8 + glyphOffset];
                  if((1 << bit % 8 & bits) != 0) {
                     pixelBuf[rowStart + col + cursor] = packed;
                  }
               }
            }

            // Characters with no glyph never reach here. They leave no gap, and the space
            // measureText reserved for them stays empty at the right end.
            cursor = ch == -1 ? 0 : (ch < 127 ? (glyphSize >> 1) + cursor : glyphSize + cursor);
         }
      }

      // With transparency on, cells left at zero have zero alpha and stay see-through.
      DirectUtils.getDirectGraphics(graphics).drawPixels(pixelBuf, true, 0, width, x, y, width, glyphSize, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
   }
}
