/*
 * Keeps a mutable axis-aligned rectangle as its left/top corner plus width and height, and builds
 * it from explicit values, from edge boxes of shorts (left, top, right, bottom) or from a centre
 * point. Containment and intersection treat the right and bottom edges as outside, and equality
 * and hashing use all four fields.
 */
package app.core;

/**
 * An axis-aligned rectangle kept as its top-left corner and size, in the engine's pixels.
 */
public final class Rect2 {
   private int x;
   private int y;
   private int width;
   private int height;

   public Rect2() {}

   public Rect2(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * From an edge box: left, top, right, bottom.
    */
   public Rect2(short[] box) {
      this(box, 0);
   }

   public Rect2(short[] box, int offset) {
      // The shorts are read from offset onward and edges become a size: box {10, 20, 50, 60} gives
      // x 10, y 20, width 40, height 40.
      this(box[offset], box[offset + 1], box[offset + 2] - box[offset], box[offset + 3] - box[offset + 1]);
   }

   /**
    * A box of the given size centred on a point.
    */
   public Rect2(Point center, int width, int height) {
      // Integer halving rounds toward zero: centre x 10 with width 5 gives left 8, and getCenterX
      // then yields 8 + 2 = 10 again.
      this(center.x - width / 2, center.y - height / 2, width, height);
   }

   public static boolean contains(Rect2 rect, int px, int py) {
      // Half-open test: with x 0 and width 10, px 9 is inside but px 10 is not. A null rectangle
      // contains nothing.
      return rect != null && px >= rect.x && py >= rect.y && px < rect.x + rect.width && py < rect.y + rect.height;
   }

   public final boolean contains(Point p) {
      return contains(this, p.x, p.y);
   }

   public final boolean intersects(Rect2 other) {
      // Strict comparisons mean rectangles that only share an edge do not intersect. A null other
      // gives false.
      return other != null && this.x < other.x + other.width && other.x < this.x + this.width
            && this.y < other.y + other.height && other.y < this.y + this.height;
   }

   public final boolean isEmpty() {
      // A zero or negative width or height counts as empty.
      return this.width <= 0 || this.height <= 0;
   }

   /**
    * Mirrors the rectangle about x = 0.
    */
   public final void flip() {
      // Only x changes: x 10, width 5 (spanning 10 to 15) becomes x -15, spanning -15 to -10.
      this.x = -(this.x + this.width);
   }

   public final void set(Rect2 other) {
      this.x = other.x;
      this.y = other.y;
      this.width = other.width;
      this.height = other.height;
   }

   public final int getX() { return this.x; }
   public final int getY() { return this.y; }
   public final int getWidth() { return this.width; }
   public final int getHeight() { return this.height; }
   public final int getLeft() { return this.x; }
   public final int getTop() { return this.y; }
   public final int getRight() { return this.x + this.width; }
   public final int getBottom() { return this.y + this.height; }
   public final int getCenterX() { return this.x + this.width / 2; }
   public final int getCenterY() { return this.y + this.height / 2; }
   public final Point getCenter() { return new Point(this.getCenterX(), this.getCenterY()); }
   public final Point getPosition() { return new Point(this.x, this.y); }

   public final int left() { return this.getLeft(); }
   public final int top() { return this.getTop(); }
   public final int right() { return this.getRight(); }
   public final int bottom() { return this.getBottom(); }
   public final int width() { return this.width; }
   public final int height() { return this.height; }
   public final int centerX() { return this.getCenterX(); }
   public final int centerY() { return this.getCenterY(); }

   public final void setX(int x) { this.x = x; }
   public final void setY(int y) { this.y = y; }
   public final void setWidth(int width) { this.width = width; }
   public final void setHeight(int height) { this.height = height; }

   /**
    * Moves the left edge and keeps the right edge where it is.
    */
   public final void setLeft(int left) {
      // Width must use the old x before x is overwritten: x 10, width 20 (right 30) with
      // setLeft(5) gives width 25, and the right edge stays at 30.
      this.width += this.x - left;
      this.x = left;
   }

   public final boolean equals(Object obj) {
      // instanceof is false for null, so equals(null) returns false.
      if (!(obj instanceof Rect2)) {
         return false;
      }
      Rect2 r = (Rect2) obj;
      return r.x == this.x && r.y == this.y && r.width == this.width && r.height == this.height;
   }

   public final int hashCode() {
      // Combines the same four fields that equals compares, so equal rectangles get equal hashes.
      return ((this.x * 31 + this.y) * 31 + this.width) * 31 + this.height;
   }
}
