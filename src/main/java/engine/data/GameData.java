package engine.data;

import app.core.ResourceReader;

import java.io.IOException;

/**
 * The game's fixed tables, read in field order from one file. Each table is a row count, then per
 * row a column count and that many values.
 */
public final class GameData {
    public static final int skillCostIndex = 0;
    public static final int skillCooldownIndex = 1;
    public static final int iconIndex = 2;
    public static final int itemTypeIndex = 0;
    public static final int itemStatIndex = 1;
    public static final int startLevelIndex = 0;
    public static final int CATEGORY_COL = 0;
    public static final int LEVEL_COL = 1;
    public static final int VALUE_COL = 2;
    public static final int ICON_COL = 3;
    public static final int PRICE_COL = 0;
    public static final int STOCK_COL = 1;

    // Per skill: cost, cooldown in seconds, icon.
    public static short[][] skills;
    // Per skill state (11 to 20): column 6 is the attack percentage.
    public static short[][] skillPowerTable;
    // Per target, ten rows of four cubic coefficients times 100.
    public static short[][][] growthTable;
    // Per quick-bar page, the skill first put in each slot (-1 for none).
    public static short[][] skillLayout;
    // Per quick-bar page, its slot count.
    public static short[] skillPages;
    // Per item: the equipment slot it goes in (0 to 5), then the points it gives to stats 0 to 9.
    public static short[][] items;
    public static short[][] heroTable;
    public static short[][] startSkills;
    public static short[][] itemAttrs;
    public static short[][] itemNumbers;
    public static String[][] itemTexts;
    public static String[][] itemLabels;
    public static String[][] itemEffects;
    // Per shop type, the item ids listed.
    public static short[][] typeItems;
    public static short[][] typeAllItems;

    private static short[][] readTable(ResourceReader reader) throws IOException {
        short[][] table = new short[reader.readShort()][];

        for(int row = 0; row < table.length; ++row) {
            table[row] = new short[reader.readShort()];

            for(int column = 0; column < table[row].length; ++column) {
                table[row][column] = reader.readShort();
            }
        }

        return table;
    }

    private static String[][] readTexts(ResourceReader reader) throws IOException {
        String[][] table = new String[reader.readShort()][];

        for(int row = 0; row < table.length; ++row) {
            table[row] = new String[reader.readShort()];

            for(int column = 0; column < table[row].length; ++column) {
                table[row][column] = reader.readUTF();
            }
        }

        return table;
    }

    public static void load(String path) {
        ResourceReader reader = new ResourceReader(path);

        try {
            skills = readTable(reader);
            skillPowerTable = readTable(reader);
            growthTable = new short[reader.readShort()][][];

            for(int i = 0; i < growthTable.length; ++i) {
                growthTable[i] = readTable(reader);
            }

            skillLayout = readTable(reader);
            skillPages = readTable(reader)[0];
            items = readTable(reader);
            heroTable = readTable(reader);
            startSkills = readTable(reader);
            itemAttrs = readTable(reader);
            itemNumbers = readTable(reader);
            itemTexts = readTexts(reader);
            itemLabels = readTexts(reader);
            itemEffects = readTexts(reader);
            typeItems = readTable(reader);
            typeAllItems = readTable(reader);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
