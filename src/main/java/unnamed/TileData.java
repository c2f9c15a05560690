package unnamed;

/**
 * Static holder for the Enemy2 animation rows (record 19) and stat rows (record 20), and animTable.
 */
public final class TileData {
    static TextBox animRows;
    static TextBox statRows;
    static int[][] animTable;
}
