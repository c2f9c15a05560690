package unnamed;

/**
 * Static holders for the npc (ScrollingSprite) tables: the animation table (15), parsed into
 * animationRows, and the stats table (16).
 */
public final class NpcHolder
{
    static TextBox animationTable;
    public static TextBox statsTable;
    static int[][] animationRows;
}
