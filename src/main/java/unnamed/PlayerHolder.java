package unnamed;

/**
 * The player's animation table (table 17) and its rows parsed once; it is never instantiated.
 */
public final class PlayerHolder {
    static TextBox animationTable;
    static int[][] animationRows;
}
