package unnamed;

/**
 * Static holders for Fighter's tables: its stats table (8), and its animation table (7) parsed
 * into animationRows.
 */
public final class FighterHolder {
  static TextBox statsTable;
  static TextBox animationTable;
  static int[][] animationRows;
}
