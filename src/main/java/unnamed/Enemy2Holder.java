package unnamed;

/**
 * Static holder for the Enemy2 animation table (record 19, parsed once into animationRows) and stats table (record 20).
 */
public final class Enemy2Holder {
    static TextBox animationTable;
    static TextBox statsTable;
    static int[][] animationRows;
}
