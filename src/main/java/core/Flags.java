/*
 * Reports whether value and mask share any set bit: hasBit(6, 4) is true, and hasBit(6, 1) is
 * false.
 */
package core;

public final class Flags {

    public static boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }
}
