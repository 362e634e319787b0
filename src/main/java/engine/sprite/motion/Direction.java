package engine.sprite.motion;

import app.core.Point;

public final class Direction {

    /**
	 * Compares two axis values
	 * 
	 * @param source
	 *            Source value
	 * @param destination
	 *            Destination value
	 * @return 1 if destination >= source, otherwise 0
	 */
	public static byte directionBetween(final int source, final int destination) {
		byte result = 0;
		
		// Equal values count as at least, giving 1.
		if (destination >= source) {
			result = 1;
		}
		
		return result;
	}
	
	/**
	 * 
	 * getDirection
     *
     * Returns the 8 point direction value for the
     * movement between two points, ignoring
     * axis differences of 4 or less. If there is
     * no such movement the return value is -1.
	 *
	 * The value returned represents an index
	 * for the directional animation.
	 *
	 * 0 -x
	 * 1 +x
	 * 2 -y
	 * 3 +y
	 * 4 -x -y
	 * 5 +x -y
	 * 6 -x +y
	 * 7 +x +y
	 */
	public static final byte directionBetween(final Point a, final Point b) {

		// -1 stays when both axis differences are within 4. A difference of exactly 4 is ignored
		// and 5 counts. For example, from (0,0), (5,-3) gives 1 and (5,-6) gives 5.
		byte result = (byte)-1;

		// check x

		if (Math.abs(b.x - a.x) > 4) {
			if (b.x > a.x) {
				result = 1;
			}
			else if (b.x < a.x) {
				result = 0;
			}
		}

		// The y result combines with the x result: +y turns 1 into 7 and 0 into 6, and -y turns 1
		// into 5 and 0 into 4. With no x movement the result is 3 or 2.
		if (Math.abs(b.y - a.y) > 4) {
			if (b.y > a.y) {

				if (result == 1) {
					result = 7;
				}
				else if (result == 0) {
					result = 6;
				}
				else {
					result = 3;
				}
			}
			else {
				if (result == 1) {
					result = 5;
				}
				else if (result == 0) {
					result = 4;
				}
				else {
					result = 2;
				}
			}
		}

		return result;
	}
}
