/*
 * Turns key events into per-frame bitmasks. pressKey, releaseKey, addKeys and clearKeys change the
 * held mask currentKeys and queue a copy in a six-slot ring. update, called once per frame, takes
 * one queued mask, or currentKeys when the ring is empty, and derives the newly pressed bits, the
 * held bits and a quick repeat press from it. The queue lets a press and a release that happen
 * between two frames each show up in a frame of its own.
 */
package engine.support;

public final class KeyState {
	private static int[] keyQueue;
	private static int pressedKeys;
	private static int prevKeys;
	private static int currentKeys;
	private static int queueHead;
	private static int queueTail;
	private static int releasedKeys;
	private static int holdCandidate;
	private static int holdFrames;

	static {
		KeyState.keyQueue = new int[6];
	}

	public static void addKeys(final int mask) {
		enqueue(currentKeys |= mask);
	}

	public static boolean anyPressed() {
		return pressedKeys != 0;
	}

	public static void clearKeys() {
		currentKeys = 0;
		enqueue(0);
	}

	/** 按键状态环形队列，队满时丢弃 */
	private static boolean enqueue(final int keys) {
		// One slot always stays empty to tell a full ring from an empty one, so at most five
		// states wait; a dropped state is still picked up from currentKeys once the ring drains.
		if ((queueTail + 1) % 6 == queueHead) {
			return false;
		}
		keyQueue[queueTail] = keys;
		queueTail = (queueTail + 1) % 6;
		return true;
	}

	public static boolean isHeld(final int mask) {
		return (prevKeys & mask) != 0x0;
	}

	public static boolean isPressed(final int mask) {
		// A mask of 0 asks whether nothing was newly pressed this frame.
		return (mask == 0 && pressedKeys == 0) || (pressedKeys & mask) != 0x0;
	}

	public static int keyToMask(final int keyCode) {
		int result;
		// Soft keys and number keys share bits, for example -1 and 50 both give 1; an unmapped
		// code gives 0 and changes nothing.
		switch (keyCode) {
		case -1:
		case 50:
			result = 1;
			break;
		case -2:
		case 56:
			result = 2;
			break;
		case -3:
		case 52:
			result = 4;
			break;
		case -4:
		case 54:
			result = 8;
			break;
		case 48:
			result = 16;
			break;
		case 49:
			result = 32;
			break;
		case -5:
		case 53:
			result = 262144;
			break;
		case -6:
			result = 65536;
			break;
		case -7:
			result = 131072;
			break;
		case 51:
			result = 128;
			break;
		case 55:
			result = 2048;
			break;
		case 35:
			result = 32768;
			break;
		case 57:
			result = 8192;
			break;
		case 42:
			result = 16384;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	public static void pressKey(final int keyCode) {
		currentKeys |= keyToMask(keyCode);
		enqueue(currentKeys);
	}

	public static void releaseKey(final int keyCode) {
		currentKeys &= ~keyToMask(keyCode);
		enqueue(currentKeys);
	}

	public static void reset() {
		holdFrames = (holdCandidate = (pressedKeys = (prevKeys = 0)));
		releasedKeys = 0;
		int i = 0;
		currentKeys = i;
		for (i = 0; i < 6; ++i) {
			keyQueue[i] = 0;
		}
		queueHead = 0;
		queueTail = 0;
	}

	public static void update() {
		int keys;
		if (queueTail == queueHead) {
			keys = currentKeys;
		} else {
			keys = keyQueue[queueHead];
			queueHead = (queueHead + 1) % 6;
		}
		// Example: with prevKeys 0 and 4 queued, pressedKeys is 4; on the next frame, with 4 still
		// held, pressedKeys is 0 and isHeld(4) is true.
		pressedKeys = (keys & ~prevKeys);
		prevKeys = keys;
		++holdFrames;
		// 同一按键在4帧内再次按下时记入 releasedKeys
		if (pressedKeys != 0) {
			// holdFrames counts updates since the last fresh press; the same mask pressed again
			// within three updates sets releasedKeys for one frame and clears the candidate, so a
			// third press starts over.
			if (holdCandidate != 0 && holdFrames < 4
					&& holdCandidate == pressedKeys) {
				releasedKeys = pressedKeys;
				holdCandidate = 0;
			} else {
				holdCandidate = pressedKeys;
				releasedKeys = 0;
				holdFrames = 0;
			}
		} else if (releasedKeys != 0) {
			releasedKeys = 0;
		}
	}
}
