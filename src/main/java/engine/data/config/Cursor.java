package engine.data.config;

/**
 * The sprite Level.tickActive was updating when a play scene took over; -1 when none.
 */
public final class Cursor {
    public static int index = -1;
}
