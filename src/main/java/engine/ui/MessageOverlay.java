/*
 * Shows one message at a time in a band across a 512-wide screen, for 1000 ms from when show
 * accepted it.
 */
package engine.ui;

import app.core.Rect2;
import app.core.TextPainter;

public final class MessageOverlay {
   public static String message = null;
   public static int	timer	= 0;
   public static boolean  visible	= false;
   public static long startTime	= 0L;

   public static final void render(TextPainter renderer) {
      if (visible) {
         renderer.fillTranslucentRect(-2147483648, new Rect2(0, 150, 512, 20));
         renderer.getGraphics().setColor(16777215);
         renderer.getGraphics().fillRect(0, 150, 512, 2);
         renderer.getGraphics().fillRect(0, 170, 512, 2);
         renderer.getGraphics().setColor(16777215);
         renderer.drawString(message, 256, 160, 3);
         // Expiry is tested after drawing, and clearing timer lets show accept the next message.
         if (System.currentTimeMillis() - startTime > timer) {
            visible = false;
            startTime = 0L;
            timer = 0;
         }

      }
   }

   public static final void show(String text) {
      // While timer is nonzero a message is pending, so new text is ignored until render expires
      // it.
      if (timer == 0) {
         timer = 1000;
         message = text;
         visible = true;
         startTime = System.currentTimeMillis();
      }
   }
}
