package unnamed;

/**
 * Static holders for Monster's tables: its animation table (10), parsed into animationRows, and
 * its stats table (11).
 */
public final class MonsterHolder
{
    static TextBox animationTable;
    static TextBox statsTable;
    static int[][] animationRows;
}
