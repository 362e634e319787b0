/*
 * Holds one map's two tile layers and collision grid, and draws them into a 512x320 view through
 * an off-screen buffer that wraps in both directions. read fills the grids from a stream; load
 * then builds a LayerRenderer for each layer, swaps tile atoms in and out by diffing bit masks,
 * and creates the shared buffer once. scrollTo paints only the tile strips newly in view into the
 * buffer, and draw copies the buffer to the screen in up to four pieces, drawing layer B directly
 * on top while scrolling. The buffer, atom table, last painted range and scroll settings are
 * static and shared by every instance.
 */
package engine.data;

import app.core.Point;
import app.core.ResourceReader;
import app.core.TextPainter;

import engine.GameCanvas;
import engine.data.anim.Atom;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileMap {
   private static int bufferWidth;
   private static int bufferHeight;
   private static Image buffer;
   private static TextPainter bufferCanvas;
   /**
    * Tile range painted into the buffer by the last scrollTo; the next call paints only what lies
    * outside it.
    */
   private static int lastX1;
   private static int lastX2;
   private static int lastY1;
   private static int lastY2;
   public static Image backgroundImage;
   public static Atom[] tileDefs;
   public static long[] flags;
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Makes the next draw paint the overlay and visible tiles straight to the renderer instead of
    * copying the buffer; draw then clears it.
    */
   public static boolean dirtyAll;
   public static int backgroundScroll = 0;
   public static boolean fullRedraw = false;
   public static boolean scrolling = true;
   public static int scrollMode = 0;
   byte layerStyleA;
   byte layerStyleB;
   long[] newFlags;
   private int mapWidth;
   private int mapHeight;
   private byte tileW;
   private byte tileH;
   private short pixelWidth;
   private short pixelHeight;
   private byte[] layerA;
   private byte[] layerB;
   private byte[] collision;
   private LayerRenderer layerRendererA;
   private LayerRenderer layerRendererB;
   private EmptyMarker effects;
   private ScrollBackground overlay;

   /**
    * Draws the whole buffer shifted so buffer point (srcX, srcY) lands at (dstX, dstY); anchor 20
    * is MIDP TOP|LEFT, and the renderer's clip trims the rest.
    */
   private static void drawPiece(TextPainter painter, int srcX, int srcY, int dstX, int dstY) {
      painter.drawImageAt(buffer, dstX - srcX, dstY - srcY, 20);
   }

   /**
    * Flag 2 or 4 turns scrolling on, with 2 winning for scrollMode, and fixes the screen size at
    * 512x320; with neither flag the screen size keeps its old value.
    */
   public static void bindState(LevelState info) {
      if (!info.hasFlag(2) && !info.hasFlag(4)) {
         scrolling = false;
      } else {
         if (info.hasFlag(2)) {
            scrollMode = 2;
         } else {
            scrollMode = 4;
         }

         scrolling = true;
         screenWidth = 512;
         screenHeight = 320;
      }
   }

   /**
    * Needs buffer to exist; a new painter is made each time and the whole buffer is filled, wiping
    * any tiles painted before.
    */
   private static void createBuffer() {
      bufferCanvas = new TextPainter(buffer.getGraphics());
      bufferCanvas.getGraphics().setColor(0);
      bufferCanvas.getGraphics().fillRect(0, 0, bufferWidth, bufferHeight);
   }

   public static TextPainter getCanvas() {
      return bufferCanvas;
   }

   public static Image getBufferImage() {
      return buffer;
   }

   /**
    * Layer 2 is the collision grid and any other value only computes the row-major index, e.g. x
    * 3, y 2 on a 40-wide map gives 83.
    */
   public final short setTile(byte layer, int x, int y, byte value) {
      int index = this.mapWidth * y + x;
      switch(layer) {
      case 0:
         this.layerRendererA.setTile(index, value);
         break;
      case 1:
         this.layerRendererB.setTile(index, value);
         break;
      case 2:
         this.collision[index] = value;
      }

      return (short)index;
   }

   public final void load() {
      int position = 0;
      short count = GameResources.getInstance().tileAtomCount;
      ResourceReader atoms = null;

      try {
         // One bit per tile atom, 64 per long, so 130 need 3 longs. flags persists between
         // loads so it can be diffed against newFlags.
         if (flags == null) flags = new long[count / 64 + 1];
         // newFlags starts clear; both renderers, which receive this map, load before it is
         // compared with flags.
         this.newFlags = new long[flags.length];
         long[] removed = new long[flags.length];
         long[] added = new long[flags.length];

         ResourceReader layerReader = new ResourceReader("/res/maps/config.mi");
         this.layerRendererA = new LayerRenderer(this, this.layerA);
         this.layerRendererA.load(layerReader, this.layerStyleA);
         layerReader.close();

         layerReader = new ResourceReader("/res/maps/config.bi");
         this.layerRendererB = new LayerRenderer(this, this.layerB);
         this.layerRendererB.load(layerReader, this.layerStyleB);
         layerReader.close();

         atoms = new ResourceReader("/res/maps/config.atoms");

         // Bits set only in the old mask are unloaded, bits set only in the new mask are loaded.
         for(int k = 0; k < flags.length; ++k) {
            // For example flags 0110 and newFlags 0011 give removed 0100 and added 0001.
            removed[k] = (flags[k] ^ this.newFlags[k]) & flags[k];
            added[k] = (flags[k] ^ this.newFlags[k]) & this.newFlags[k];
         }

         flags = this.newFlags;
         // Atom k spans offsets[k] to offsets[k+1], counted from the end of this table, which is
         // why there is one more offset than atoms.
         int[] offsets = new int[count + 1];

         for(int k = 0; k < offsets.length; ++k) {
            offsets[k] = atoms.readInt();
         }

         for(int k = 0; k < count; ++k) {
            if ((removed[k / 64] & 1L << k % 64) != 0L) {
               tileDefs[k].release();
            }
         }

         for(int k = 0; k < count; ++k) {
            if ((added[k / 64] & 1L << k % 64) != 0L) {
               // position is where the stream stands past the table, so skips are relative and
               // atoms must be visited in ascending order; with offsets 0, 40, 90 and only atom 1
               // added, it skips 40, reads, and sets position to 90, relying on Atom.read
               // consuming exactly that span.
               atoms.skip(offsets[k] - position);
               tileDefs[k] = Atom.read(atoms);
               position = offsets[k + 1];
            }
         }

         if (buffer == null) {
            int width;
            // A width that 512 divides evenly gets one spare tile (tileW 16 gives 528), otherwise
            // two past the floor (tileW 24 gives 552); height gets two spare tiles either way, 352
            // for tileH 16 and 360 for tileH 24.
            if (512 % this.tileW == 0) {
               width = this.tileW + 512;
            } else {
               width = (512 / this.tileW + 2) * this.tileW;
            }

            int height;
            if (320 % this.tileH == 0) {
               height = this.tileH * 2 + 320;
            } else {
               height = (320 / this.tileH + 2) * this.tileH;
            }

            // Both sizes must differ from the stored ones; these start at 0, so the first load
            // creates the buffer.
            if (width != bufferWidth && height != bufferHeight) {
               bufferWidth = width;
               bufferHeight = height;
               buffer = Image.createImage(bufferWidth, bufferHeight);
               createBuffer();
            }
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         if (atoms != null) {
            try {
               atoms.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      // The overlay exists only for levels 2 through 46, and is built even when reading above
      // failed.
      if (GameCanvas.game.levelNumber >= 2 && GameCanvas.game.levelNumber <= 46) {
         this.overlay = new ScrollBackground(this, GameCanvas.game.levelNumber);
      }

   }

   public final void read(ResourceReader reader) throws IOException {
      // Width and height are masked to 0..255; three width*height byte grids follow, in the order
      // layer A, layer B, collision.
      this.mapWidth = reader.readShort() & 255;
      this.mapHeight = reader.readShort() & 255;
      this.tileW = reader.readByte();
      this.tileH = reader.readByte();
      this.layerStyleA = reader.readByte();
      this.layerStyleB = reader.readByte();
      this.pixelWidth = (short)(this.mapWidth * this.tileW);
      this.pixelHeight = (short)(this.mapHeight * this.tileH);
      this.layerA = new byte[this.mapWidth * this.mapHeight];
      reader.readFully(this.layerA);
      this.layerB = new byte[this.mapWidth * this.mapHeight];
      reader.readFully(this.layerB);
      this.collision = new byte[this.mapWidth * this.mapHeight];
      reader.readFully(this.collision);
   }

   public final void draw(TextPainter renderer, int x, int y) {
      if (dirtyAll) {
         int tileY = y / this.tileH;
         int tileX = x / this.tileW;
         int offsetY = y % this.tileH;
         int offsetX = x % this.tileW;

         try {
            if (this.overlay != null) {
               this.overlay.draw(renderer);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.drawVisible(renderer, tileX, tileY, offsetX, offsetY);
         dirtyAll = false;
      } else {
         int srcY;
         int srcX;
         int wrapX;
         if (scrolling) {
            // Scales the position from the map's scrollable range onto the screen's: pixelWidth
            // 1024, screenWidth 768 and x 511 give 256*511/513 = 255.
            int scaledX = (screenWidth - 512) * x / (this.pixelWidth + 1 - 512);
            srcY = (screenHeight - 320) * y / (this.pixelHeight + 1 - 320);
            // Left and right window edges modulo the buffer width; wrapX below srcX means the
            // window crosses the buffer's right edge.
            srcX = scaledX % bufferWidth;
            wrapX = (scaledX + 512) % bufferWidth;
         } else {
            srcX = x % bufferWidth;
            wrapX = (x + 512) % bufferWidth;
            srcY = y;
         }

         int topY;
         int wrapY;
         if (scrolling) {
            if (srcY >= screenHeight - 320) {
               topY = screenHeight - 320;
               wrapY = 0;
            } else {
               wrapY = (srcY + 320) % bufferHeight;
               topY = srcY;
            }
         } else {
            topY = srcY % bufferHeight;
            srcY += 320;
            wrapY = srcY % bufferHeight;
         }

         // Each wrapped axis adds pieces: with bufferHeight 352 and y 100, topY is 100 and wrapY
         // 68, so buffer rows 100-351 fill screen rows 0-251 and buffer row 0 starts at 320-68 =
         // 252; columns wrap the same way at 512-wrapX.
         if (wrapX > srcX) {
            if (wrapY > topY) {
               drawPiece(renderer, srcX, topY, 0, 0);
            } else {
               drawPiece(renderer, srcX, topY, 0, 0);
               drawPiece(renderer, srcX, 0, 0, 320 - wrapY);
            }
         } else if (wrapY > topY) {
            drawPiece(renderer, srcX, topY, 0, 0);
            drawPiece(renderer, 0, topY, 512 - wrapX, 0);
         } else {
            drawPiece(renderer, srcX, topY, 0, 0);
            drawPiece(renderer, srcX, 0, 0, 320 - wrapY);
            drawPiece(renderer, 0, topY, 512 - wrapX, 0);
            drawPiece(renderer, 0, 0, 512 - wrapX, 320 - wrapY);
         }

         try {
            if (this.overlay != null) {
               this.overlay.draw(renderer);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // While scrolling the buffer holds only layer A, so layer B is drawn over it at the
         // unscaled position.
         if (scrolling) {
            int tileY = y / this.tileH;
            int tileX = x / this.tileW;
            int offsetY = y % this.tileH;
            this.drawVisible(renderer, tileX, tileY, x % this.tileW, offsetY);
         }
      }
   }

   public final void scrollTo(Point position, boolean full) {
      int px = position.x;
      int py = position.y;
      if (scrolling) {
         px = px * (screenWidth - 512) / (this.pixelWidth + 1 - 512);
         py = py * (screenHeight - 320) / (this.pixelHeight + 1 - 320);
      }

      int x1 = px / this.tileW;
      // With tileW 16, x2 is x1+32, one column past the 32 that fill 512 pixels; with tileH 16, y2
      // is y1+21.
      int x2 = x1 + (this.tileW + 512 - 1) / this.tileW;
      int y1 = py / this.tileH;
      int y2 = 320 / this.tileH + y1 + 1;
      if (full) {
         createBuffer();
         this.drawRegion(bufferCanvas, x1, y1, x2, y2);
      } else {
         if (lastX1 != x1 || lastX2 != x2) {
            int from;
            int to;
            // Moving right paints from past the old right edge to the new one; moving left, from
            // the new left edge to just before the old one. The row strip below spans the full new
            // column range.
            if (lastX1 < x1) {
               from = lastX2 + 1;
               to = x2;
            } else {
               to = lastX1 - 1;
               from = x1;
            }

            this.drawRegion(bufferCanvas, from, y1, to, y2);
         }

         if (lastY1 != y1 || lastY2 != y2) {
            int from;
            int to;
            if (lastY1 < y1) {
               from = lastY2 + 1;
               to = y2;
            } else {
               to = lastY1 - 1;
               from = y1;
            }

            this.drawRegion(bufferCanvas, x1, from, x2, to);
         }
      }

      lastX1 = x1;
      lastY1 = y1;
      lastX2 = x2;
      lastY2 = y2;
   }

   /**
    * Clamps to the map and places tiles at their pixel positions modulo the buffer size, where
    * draw reads them: tileW 16, bufferWidth 528 and column 40 give x 112.
    */
   private void drawRegion(TextPainter renderer, int x1, int y1, int x2, int y2) {
      int startX = x1 < 0 ? 0 : x1;
      if (y1 < 0) {
         y1 = 0;
      }

      if (x2 >= this.mapWidth) {
         x2 = this.mapWidth - 1;
      }

      if (y2 >= this.mapHeight) {
         y2 = this.mapHeight - 1;
      }

      for(; y1 <= y2; ++y1) {
         int pixelY = this.tileH * y1 % bufferHeight;
         int rowStart = this.mapWidth * y1;

         for(int tileX = startX; tileX <= x2; ++tileX) {
            int pixelX = this.tileW * tileX % bufferWidth;
            this.layerRendererA.draw(renderer, pixelX, pixelY, rowStart + tileX);
            if (!scrolling) {
               this.layerRendererB.draw(renderer, pixelX, pixelY, rowStart + tileX);
            }
         }
      }

   }

   private void drawVisible(TextPainter renderer, int tileX, int tileY, int pixelOffsetX, int pixelOffsetY) {
      // The view height rounded up to whole tiles, shifted right by 4 (divided by 16): with tileH
      // 16, rows tileY through tileY+20 are drawn.
      int lastRow = tileY + ((320 % this.tileH == 0 ? 320 : (320 / this.tileH + 1) * this.tileH) >> 4);
      int lastColumn = tileX + ((512 % this.tileW == 0 ? 512 : (512 / this.tileW + 1) * this.tileW) >> 4);
      LayerRenderer rendererA = this.layerRendererA;
      LayerRenderer rendererB = this.layerRendererB;

      for(int row = tileY; row <= lastRow; ++row) {
         if (row < 0) {
            continue;
         }

         // Later rows lie further below, so drawing stops; a column past the width ends only its
         // row.
         if (row >= this.mapHeight) {
            return;
         }

         int rowStart = row * this.mapWidth;
         int drawY = (row - tileY) * this.tileH - pixelOffsetY;

         for(int column = tileX; column <= lastColumn; ++column) {
            if (column < 0) {
               continue;
            }

            if (column >= this.mapWidth) {
               break;
            }

            int drawX = (column - tileX) * this.tileW - pixelOffsetX;
            if (!scrolling) {
               rendererA.draw(renderer, drawX, drawY, rowStart + column);
            }

            rendererB.draw(renderer, drawX, drawY, rowStart + column);
         }
      }

   }

   public final boolean isBlocked(int x, int y) {
      // Any index outside the grid counts as blocked; inside it only collision value 1 blocks.
      int index = y / this.tileH * this.mapWidth + x / this.tileW;
      return index < 0 || index >= this.layerA.length || this.collision[index] == 1;
   }

   /**
    * Needs load to have run, since both layer renderers are dereferenced.
    */
   public final void release() {
      this.collision = null;
      this.newFlags = null;
      if (this.effects != null) {
         this.effects = null;
      }

      if (this.overlay != null) {
         // backgroundImage is cleared only when a background overlay existed.
         backgroundImage = null;
         this.overlay = null;
      }

      this.layerRendererA.release();
      this.layerRendererB.release();
   }

   public final int getPixelWidth() {
      return this.pixelWidth;
   }

   public final int getPixelHeight() {
      return this.pixelHeight;
   }

   public final int getTileW() {
      return this.tileW;
   }

   public final int getTileH() {
      return this.tileH;
   }
}
