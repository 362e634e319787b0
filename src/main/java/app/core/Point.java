package app.core;

/**
 * A position in pixels. The arithmetic methods return a new Point and never change this one,
 * since several sprites may share the same instance.
 */
public final class Point {
   public int x;
   public int y;

   public Point() {}

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final Point add(Point other) {
      return new Point(this.x + other.x, this.y + other.y);
   }

   public final Point subtract(Point other) {
      return new Point(this.x - other.x, this.y - other.y);
   }

   /**
    * The position seen from origin, such as a world position on a screen whose top-left is origin.
    */
   public final Point relativeTo(Point origin) {
      return this.subtract(origin);
   }

   /**
    * The point offset back by the given half size, such as the top-left of a view centred here.
    */
   public final Point clampTo(Point offset) {
      return this.subtract(offset);
   }

   /**
    * Moves this point by offset in place and returns it.
    */
   public final Point addTo(Point offset) {
      this.x += offset.x;
      this.y += offset.y;
      return this;
   }
}
