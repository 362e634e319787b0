/*
 * Static helpers for the game: bounded random numbers and percentage rolls, big-endian byte
 * decoding, time formatting, PNG loading through ResourceMap, an in-place sort, box offsetting and
 * numeric condition tests. All random helpers draw from one shared Random, and nextRandom feeds
 * chance, which in turn feeds rollPercent.
 */
package engine.util;

import app.core.Point;

import java.util.Random;

import javax.microedition.lcdui.Image;

//Static utils class
public final class GameUtils {
	//Collection of utilities related to the game engine

	//RNG
	private static Random random = new Random();

	/**
	 * For a positive range, Math.abs of the remainder gives 0..range-1; a range of 0 returns 0
	 * instead of dividing by zero.
	 */
	public static int nextRandom(int range) {
		return range == 0 ? 0 : Math.abs(random.nextInt() % range);
	}

	//Conversion utils
	public static int bytesToInt(byte[] buf, int offset, int number) {
		int value = 0;
		// Reads number bytes as big-endian, so the bytes 0x01 then 0x02 with number 2 give 0x0102.
		for (int nBytesDone = 0; nBytesDone < number; nBytesDone++) {
			value |= (buf[offset + nBytesDone] & 0xFF)
					<< ((number - 1 - nBytesDone) * 8);
		}
		return value;
	}

	/**
	 * Minutes and seconds are zero-padded to two digits, while hours appear only when nonzero and
	 * are not padded: 3725000 ms gives 1:02:05 and 65000 ms gives 01:05.
	 */
	public static final String formatTime(long ms) {
		long seconds = ms / 1000L;
		StringBuffer sb = new StringBuffer();

		int hours = (int) (seconds / 3600);
		if (hours > 0) {
			sb.append(hours);
			sb.append(':');
			seconds = seconds % 3600L;
		}

		byte m = (byte) (seconds / 60);
		if (m < 10) {
			sb.append('0');
		}
		sb.append((int) m);
		sb.append(':');

		byte s = (byte) (seconds % 60);
		if (s < 10) {
			sb.append('0');
		}
		sb.append((int) s);

		return sb.toString();
	}

	/**
	 * The name gets .png appended and is resolved through ResourceMap before being loaded from
	 * /data/; any exception leaves the result null.
	 */
	public static final Image loadImage(String name) {
		Image img = null;
		try {
			String suffix = ".png";
			name = ResourceMap.resolve(name + suffix);
			final String PATH_PREFIX = "/data/";
			img = Image.createImage(PATH_PREFIX + name);
		} catch (Exception ex) {
		}
		return img;
	}

	/**
	 * Bubble sort: each outer pass carries the smallest remaining value down to index i-1.
	 */
	public static void sortAscending(int[] data) {

		for (int i = 1; i < data.length; i++) {
			for (int j = data.length - 1; j >= i; j--) {
				if (data[j] < data[j - 1]) {
					int t = data[j - 1];
					data[j - 1] = data[j];
					data[j] = t;
				}
			}
		}
	}

	//Collision utils
	public static void applyOffset(short[] box, Point offset) {

		// The point's coordinates are cast to short before being added.
		if (box != null) addOffset(box, (short) offset.x, (short) offset.y);
	}

	/**
	 * Adds dx to entries 0 and 2 and dy to entries 1 and 3; a null box is ignored.
	 */
	public static void addOffset(short[] box, short dx, short dy) {

		if (box != null) {
			box[0] += dx;
			box[1] += dy;
			box[2] += dx;
			box[3] += dy;

		}
	}

	/**
	 * True when a draw in 0..range-1 is below base, so chance(30, 100) succeeds for 30 of the 100
	 * possible values.
	 */
	public static boolean chance(int base, int range) {

		return nextRandom(range) < base;
	}

	//Condition codes: 0 >, 1 >=, 2 ==, 3 <=, 4 <, 5 !=
	public static boolean testCondition(short field, int cond, int value) {

		int result;

		// A result of 0 means the condition holds; an unknown code leaves it at 1, so the test
		// returns false.
		switch (cond) {
			case 2: {
				result = (field == value) ? 0 : 1;
				break;
			}

			case 4: {
				result = (field < value) ? 0 : 1;
				break;
			}

			case 3: {
				result = (field <= value) ? 0 : 1;
				break;
			}

			case 0: {
				result = (field > value) ? 0 : 1;
				break;
			}

			case 1: {
				result = (field >= value) ? 0 : 1;
				break;
			}

			case 5: {
				result = (field == value) ? 1 : 0;
				break;
			}

			default: {
				result = 1;
			}
		}

		return (result == 0);
	}

	public static boolean rollPercent(int chance) {

		// Values of 100 or more always pass and values of 0 or less never do, without drawing a
		// number; anything between is decided by chance(chance, 100).
		return chance >= 100 ? true : chance <= 0 ? false : chance(chance, 100);
	}

	public static final String[] splitLines(String s) {
		// The string length bounds the number of newlines, so parts can never overflow. The text
		// after the last newline, possibly empty, becomes the final line: "a\nb\n" yields a, b and
		// an empty string.
		final String[] parts = new String[s.length()];
		int idx = s.indexOf('\n');
		int i = 0;
		while (idx != -1) {
			parts[i] = s.substring(0, idx);
			s = s.substring(idx + 1);
			idx = s.indexOf('\n');
			++i;
		}
		final String[] lines = new String[i + 1];
		System.arraycopy(parts, 0, lines, 0, i);
		lines[i] = s;
		
		return lines;
	}
}
