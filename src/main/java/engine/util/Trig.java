package engine.util;

/**
 * Sine and cosine of whole degrees, scaled by 100.
 */
public final class Trig {
    public static int cos(int degrees) {
        return (int) Math.round(Math.cos(Math.toRadians(degrees)) * 100);
    }

    public static int sin(int degrees) {
        return (int) Math.round(Math.sin(Math.toRadians(degrees)) * 100);
    }
}
