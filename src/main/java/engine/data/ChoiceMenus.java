/*
 * Keeps one shared instance. init must run before load, because load fills the fields of the
 * existing instance. The file holds a menu count, then for each menu a UTF title, a short variable
 * id, a short row count and that many UTF rows. The getters index these arrays by menu number, and
 * setChoice stores the chosen row index in ConfigStore under that menu's variable.
 */
package engine.data;

import app.core.ResourceReader;

import engine.data.config.ConfigStore;

import java.io.IOException;

/**
 * The choice menus: per menu a title, the rows to choose from, and the ConfigStore variable that
 * keeps the row chosen.
 */
public final class ChoiceMenus {
    private static ChoiceMenus instance;
    private String[] titles;
    private short[] variables;
    private String[][] rows;

    public static void init() {
        // A repeated init keeps the existing instance and whatever it has loaded.
        if(instance == null) {
            instance = new ChoiceMenus();
        }
    }

    public static ChoiceMenus getInstance() {
        return instance;
    }

    public static void load(String path) {
        ResourceReader reader = new ResourceReader(path);

        try {
            short count = reader.readShort();
            instance.titles = new String[count];
            instance.variables = new short[count];
            instance.rows = new String[count][];

            for(int menu = 0; menu < count; ++menu) {
                instance.titles[menu] = reader.readUTF();
                instance.variables[menu] = reader.readShort();
                instance.rows[menu] = new String[reader.readShort()];

                for(int row = 0; row < instance.rows[menu].length; ++row) {
                    instance.rows[menu][row] = reader.readUTF();
                }
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getTitle(byte menu) {
        return instance.titles[menu];
    }

    /**
     * The stored array itself is returned, so a caller that changes it changes the table.
     */
    public static String[] getRows(byte menu) {
        return instance.rows[menu];
    }

    public static void setChoice(byte menu, byte choice) {
        ConfigStore.setValue(instance.variables[menu], choice);
    }
}
