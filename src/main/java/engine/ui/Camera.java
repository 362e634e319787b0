/*
 * Lazily created single instance holding a viewport point, a two-entry scroll array, several flags
 * and a timestamp; reset, which the constructor also runs, returns all of them to their starting
 * values.
 */
package engine.ui;

import app.core.Point;

public final class Camera {
   private static Camera instance;
   Point viewport;
   private int        offset    = 0;
   private short[]    scroll    = new short[2];
   private boolean    dirty     = false;
   private boolean    locked    = false;
   private boolean    active    = false;
   private long       timestamp = 0L;
   private boolean    paused    = false;

   private Camera() {
      this.reset();
   }

   public static Camera getInstance() {
      if (instance == null) {
         instance = new Camera();
      }

      return instance;
   }

   public final void reset() {
      this.viewport = new Point();
      this.viewport.x = 0;
      this.viewport.y = 160;
      this.dirty = false;
      this.active = false;
      this.timestamp = 0L;
      this.offset = 0;
      this.scroll = new short[2];
      // This replaces the viewport assigned above, so after reset it is (200, 120).
      this.viewport = new Point(200, 120);
      this.paused = false;
   }
}
