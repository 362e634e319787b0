package engine.data.player;

import engine.GameCanvas;
import engine.support.SaveManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's stage progress, saved in the DB_ZERO_LEVEL record. Levels 0 and 1 are the tutorial,
 * levels 2 to 61 the four story chapters of fifteen, and levels 62 to 66 the hidden chapter.
 * Results are stored by index: level - 2 for levels 2 to 61 and the level itself from 62 on.
 */
public final class PlayerData {

    /**
     * Set once level 61, the end of the story, is won; the hidden chapter can be bought from then on.
     */
    public static boolean cleared;
    public static int starTotal;
    /**
     * The highest level that may be entered.
     */
    private static int maxLevel;
    /**
     * How many times level 66, the end of the game, has been won.
     */
    private static int clearedTotal;
    private static short[] scores = new short[67];
    private static short[] clearCounts = new short[67];

    public static void reset() {
        cleared = false;
        starTotal = 0;
        maxLevel = 0;
        clearedTotal = 0;
        scores = new short[67];
        clearCounts = new short[67];
    }

    /**
     * Layout: short maxLevel, boolean cleared, short clearedTotal, int starTotal, then per index 0
     * to 66 a short best score and a short win count.
     */
    public static void load(DataInputStream in) throws IOException {
        maxLevel = in.readShort();
        cleared = in.readBoolean();
        clearedTotal = in.readShort();
        starTotal = in.readInt();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = in.readShort();
            clearCounts[i] = in.readShort();
        }
    }

    /**
     * Runs before every save, which follows a won level: the level after the running one opens. The
     * story stops at 61 until the hidden chapter is bought, and 66 is the last level.
     */
    public static void prepare() {
        int level = GameCanvas.game.levelNumber;
        if (level != 61 && level < 66 && level + 1 > maxLevel) {
            maxLevel = level + 1;
        }
    }

    public static void write(DataOutputStream out) throws IOException {
        out.writeShort(maxLevel);
        out.writeBoolean(cleared);
        out.writeShort(clearedTotal);
        out.writeInt(starTotal);
        for (int i = 0; i < scores.length; i++) {
            out.writeShort(scores[i]);
            out.writeShort(clearCounts[i]);
        }
    }

    /**
     * Below 2 the tutorial has not been won yet.
     */
    public static int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Each story chapter gives its five stage buttons three levels each; the hidden chapter 4 gives
     * each button one level. Chapter 1, stage 2 starts at level 23.
     */
    public static int getStageLevel(int chapter, int stage) {
        return chapter < 4 ? chapter * 15 + stage * 3 + 2 : stage + 62;
    }

    public static boolean isStageUnlocked(int chapter, int stage) {
        return isUnlocked(getStageLevel(chapter, stage));
    }

    /**
     * The score a stage button shows: the mean of its three levels' best scores, an unwon level
     * counting 0, or its one level's best score in the hidden chapter.
     */
    public static int getStars(int chapter, int stage) {
        int level = getStageLevel(chapter, stage);
        if (chapter >= 4) {
            return scores[level];
        }
        return (scores[level - 2] + scores[level - 1] + scores[level]) / 3;
    }

    public static boolean isUnlocked(int level) {
        return level <= maxLevel;
    }

    public static void unlockStage(int level) {
        if (level > maxLevel) {
            maxLevel = level;
        }
    }

    /**
     * Wins of the level so far; the tutorial levels are not counted.
     */
    public static int getClearCount(int level) {
        if (level < 2) {
            return 0;
        }
        return clearCounts[level < 62 ? level - 2 : level];
    }

    /**
     * Counts a win at the index and keeps the best score.
     */
    public static void recordResult(int index, int score) {
        clearCounts[index]++;
        if (score > scores[index]) {
            scores[index] = (short) score;
        }
    }

    /**
     * Level 61 is won: the story is cleared.
     */
    public static void unlockNext() {
        cleared = true;
    }

    /**
     * Level 66 is won: one more clear of the whole game.
     */
    public static void clearProgress() {
        clearedTotal++;
    }

    public static void persist() {
        SaveManager.saveLevel();
    }

    public static int getClearedTotal() {
        return clearedTotal;
    }
}
