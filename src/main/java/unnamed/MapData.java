package unnamed;

/**
 * Static holder for the Projectile animation rows (record 5) and body rows (record 6), and animTable.
 */
public final class MapData {
    static TextBox animRows;
    static TextBox bodyRows;
    static int[][] animTable;
}
