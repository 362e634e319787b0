package engine.data;

/**
 * The level's state bits from its file: 2 and 4 pick the scroll mode (TileMap.bindState), 8 takes
 * the hero index from entry 0.
 */
public final class LevelState {

    final Level level;
    private final int bits;

    public LevelState(Level level, int bits) {
        this.level = level;
        this.bits = bits;
    }

    public final boolean hasFlag(int flag) {
        return (this.bits & flag) != 0;
    }
}
