/*
 * Holds one lazily created shared table; entries is null until some caller assigns it.
 */
package engine.data.item;

public final class ItemTable {
    private static ItemTable instance;
    public ItemEntry[] entries;

    public static ItemTable getInstance() {
        if(instance == null) {
            instance = new ItemTable();
        }
        return instance;
    }
}
