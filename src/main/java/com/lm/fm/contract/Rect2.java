package com.lm.fm.contract;

/**
 * <p>
 * A rectangle with side parallel to the x and y axis
 * </p>
 */
public final class Rect2 {
	public int left;
	public int top;
	public int right;
	public int bottom;

	/**
	 * Equal only when all four edges match; a null argument gives false.
	 */
	@Override
	public final boolean equals(Object obj) {
		Rect2 r = (Rect2) obj;
		return (r != null) && (left == r.left) && (top == r.top)
				&& (right == r.right) && (bottom == r.bottom);
	}

	@Override
	public final String toString() {
		// Formats as "Rect(left, top - right, bottom)", for example Rect(0, 0 - 240, 320).
		StringBuilder ret = new StringBuilder(32);
		ret.append("Rect(");
		ret.append(left);
		ret.append(", ");
		ret.append(top);
		ret.append(" - ");
		ret.append(right);
		ret.append(", ");
		ret.append(bottom);
		ret.append(")");
		return ret.toString();
	}
}
