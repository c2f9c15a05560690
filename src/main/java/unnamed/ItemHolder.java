package unnamed;

/**
 * The item sprites' tables: animations (table 21, parsed once into animationRows) and stats
 * (table 22).
 */
public class ItemHolder
{
    static TextBox animationTable;
    static TextBox statsTable;
    static int[][] animationRows;
}
