/*
 * Draws onto a 512x320 Graphics target: BitmapFont text with "[c:hex]" colour tags and width-based
 * wrapping, clipped, cropped or rotated images, ARGB-filled rectangles, and a strip-by-strip blur
 * of a full-screen image. A Graphics must be supplied through the constructor or setGraphics
 * before any instance drawing method runs. A colour set by a tag stays on the Graphics after
 * drawing, because drawString paints with the Graphics' current colour.
 */
package app.core;

import app.core.font.BitmapFont;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPainter {
   public static final Rect2 fullScreen = new Rect2(0, 0, 512, 320);
   private static final Font defaultFont = Font.getFont(0, 0, 8);
   /**
    * Shared scratch buffer for applyBlur; at 512 pixels per row it holds 97 full rows, which sets
    * the strip height.
    */
   private static int[] pixelBuffer = new int[50000];
   private Graphics graphics;
   private void drawSegment(String text, int start, int end, int x, int y, int anchor) {
      this.drawString(text.substring(start, end), x, y, anchor);
   }

   public TextPainter() {}

   public TextPainter(Graphics graphics) {
      this.graphics = graphics;
   }

   public static final int measureWidth(String text, int start, int end) {
      return BitmapFont.measureText(text.substring(start, end));
   }

   /**
    * Wraps greedily: j grows until the tag-free width of split..j exceeds width, then split..j-1
    * is drawn and the next line starts at j-1 without advancing j. With 6-pixel characters and
    * width 20, j=4 measures 24, so characters 0-2 are drawn and split becomes 3. An empty
    * paragraph adds no line, and the result is lines times fontHeight().
    */
   public final int wrapAndDraw(String[] paragraphs, int centerX, int y, int width, int anchor) {
	   int lineNum = 0;
	   int i=0;
	   for(;i < paragraphs.length; i++){
		   int split = 0;
		   int j =0;
		   while(j <= paragraphs[i].length()){
			   String s = paragraphs[i];
			   if(measureVisibleWidth(s, split, j) > width){
				   this.drawColoredSegment(s, split, j - 1, centerX, y + fontHeight() * lineNum, anchor);
				   split = j - 1;
				   lineNum++;
			   }else j++;
		   }
		   if(split < paragraphs[i].length()){
			   // The while loop leaves j at length + 1, so this draws from split to the
			   // paragraph's end.
			   this.drawColoredSegment(paragraphs[i], split, j - 1, centerX, y + fontHeight() * lineNum, anchor);
			   lineNum++;
		   } 
	   }
	   return lineNum * fontHeight();
   }

   public final Graphics getGraphics() {
      return this.graphics;
   }

   public final void fillBackground(int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, 512, 320);
   }

   /**
    * Shows image columns from offsetX onward at x by shifting the image left and clipping. The
    * clip is then reset to the full screen, not to its earlier value.
    */
   public final void drawImageClipped(int x, int y, Image image, int offsetX, int width, int height) {
      this.graphics.setClip(x, y, width, height);
      this.graphics.drawImage(image, x - offsetX, y, 0);
      this.setClip(fullScreen);
   }

   public final void fillTranslucentRect(int color, Rect2 rect) {
      int[] xs = new int[]{rect.getX(), rect.getRight(), rect.getRight(), rect.getX()};
      int[] ys = new int[]{rect.getY(), rect.getY(), rect.getBottom(), rect.getBottom()};
      // DirectGraphics takes an ARGB colour here, so the alpha byte of color sets how see-through
      // the fill is.
      DirectUtils.getDirectGraphics(this.graphics).fillPolygon(xs, 0, ys, 0, 4, color);
   }

   public final void setClip(Rect2 rect) {
      this.graphics.setClip(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
   }

   public final void drawString(String text, int x, int y, int anchor) {
      BitmapFont.drawText(this.graphics, text, x, y, anchor, this.graphics.getColor());
   }

   public final void setGraphics(Graphics graphics) {
      this.graphics = graphics;
      if(this.graphics != null) {
         this.graphics.setFont(defaultFont);
      }
   }

   // Smooths the image in horizontal strips and blends it toward grey, then draws the result
   public final void applyBlur(Image image) {
      int[] buffer = pixelBuffer;
      int rowsPerPass = pixelBuffer.length / 512;
      boolean done = false;
      int top = 0;

      while(!done) {
         int rows = 320 - top;
         if(rows > rowsPerPass) {
            // With 97 rows per buffer this gives strips of 96, 96, 96 and a final 32 rows,
            // covering all 320.
            rows = rowsPerPass - 1;
         } else {
            done = true;
         }

         int count = rows * 512;
         image.getRGB(buffer, 0, 512, 0, top + 0, 512, rows);
         int red = 0;
         int blue = 0;
         int redBlue = 0;
         int green = 0;

         for(int k = count - 1; k >= 0; --k) {
            int pixel = buffer[k];
            int pixelRedBlue = 0xff00ff & pixel;
            int pixelGreen = pixel & 0xff00;
            // Walks the strip backwards, averaging each pixel with the running value (times 64,
            // then shifted right by 7, halves the difference). Red and blue are packed in one int.
            // The strip is treated as one long line, so smoothing carries across row ends.
            redBlue = ((redBlue - pixelRedBlue) * 64 >> 7) + pixelRedBlue & 0xff00ff;
            green = ((green - pixelGreen) * 64 >> 7) + pixelGreen & 0xff00;
            buffer[k] = redBlue | green;
         }

         for(int k = 0; k < count; ++k) {
            int pixel = buffer[k];
            int pixelRed = 0xff0000 & pixel;
            int pixelGreen = 0xff00 & pixel;
            int pixelBlue = pixel & 0xff;
            red = ((red - pixelRed) * 64 >> 7) + pixelRed;
            green = ((green - pixelGreen) * 64 >> 7) + pixelGreen;
            blue = ((blue - pixelBlue) * 64 >> 7) + pixelBlue;
            // Precedence makes this (red + green + blue + 16) >> 2, a quarter of the channel sum
            // rather than a third.
            int gray = (red >> 16) + (green >> 8) + blue + 16 >> 2;
            // Each channel moves only (gray - channel) >> 7 toward gray; for example, blue 100
            // with gray 228 becomes 101.
            buffer[k] = ((gray - blue) * 1 >> 7) + blue
                  | ((((gray << 16) - red) * 1 >> 7) + red & 0xff0000 | (((gray << 8) - green) * 1 >> 7) + green & 0xff00);
         }

         this.graphics.drawRGB(buffer, 0, 512, 0, top + 0, 512, rows, false);
         top += rows;
      }

   }

   public final void drawCorner(Image image, int bottom) {
      // Transform 3 is Sprite.TRANS_ROT180, so the image is drawn upside down against the right
      // screen edge with its bottom at bottom.
      int transform = 3;
      byte anchor = 0;
      int x = 512 - image.getWidth();
      int height = image.getHeight();
      this.graphics.drawRegion(image, 0, 0, image.getWidth(), height, transform, x, bottom - height, anchor);
   }

   public final void drawImageAt(Image image, int x, int y, int anchor) {
      this.graphics.drawImage(image, x, y, anchor);
   }

   public final void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      int clampedX = Math.max(0, srcX);
      int clampedY = Math.max(0, srcY);
      // Shrinks the region to fit the image; for example, a 100-pixel-wide image with srcX 80 and
      // width 40 draws 20 columns.
      width = Math.min(width, image.getWidth() - clampedX);
      height = Math.min(height, image.getHeight() - clampedY);
      this.graphics.drawRegion(image, clampedX, clampedY, width, height, transform, x, y, anchor);
   }

   public static int lineHeight() {
      return fontHeight();
   }

   public static int measureVisibleWidth(String text, int start, int end) {
      StringBuffer buffer = new StringBuffer(text.substring(start, end));
      
      // strip "[c:...]" colour tags before measuring
      for(start = buffer.toString().indexOf("[c:"); start != -1; start = buffer.toString().indexOf("[c:")) {
         // 93 is ']'; a tag with no closing bracket is removed through the end of the text.
         if((end = buffer.toString().indexOf(93, start)) == -1) {
            end = buffer.length() - 1;
         }

         buffer.delete(start, end + 1);
      }

      return BitmapFont.measureText(buffer.toString());
   }

   private void drawColoredSegment(String text, int start, int end, int x, int y, int anchor) {
      this.drawColoredText(text.substring(start, end), x, y, anchor);
   }

   // Draws text in which "[c:hex]" tags switch the current colour
   public final void drawColoredText(String text, int x, int y, int anchor) {
      int tagStart = text.indexOf("[c:", 0);
      int segmentStart = 0;
      // For "ab[c:ff0000]cd", "ab" is drawn, x advances by its width, the colour becomes 0xff0000,
      // and "cd" is drawn after it.
      for(; tagStart != -1; tagStart = text.indexOf("[c:", segmentStart)) {
         this.drawSegment(text, segmentStart, tagStart, x, y, anchor);
         x += measureWidth(text, segmentStart, tagStart);
         int tagEnd = text.indexOf(93, tagStart);
         int color = Integer.parseInt(text.substring(tagStart + 3, tagEnd), 16);
         this.graphics.setColor(color);
         segmentStart = tagEnd + 1;
      }

      if(segmentStart < text.length()) {
         this.drawSegment(text, segmentStart < 0 ? 0 : segmentStart, text.length(), x, y, anchor);
      }

   }

   public static final int fontHeight() {
      return 14;
   }
}
