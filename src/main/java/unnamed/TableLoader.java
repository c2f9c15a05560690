/*
 * Sets an enemy's animation and attack box from table 0 of DataTables, which is parsed into
 * integer rows on first use; rows are matched by the enemy's kind and state.
 */
package unnamed;

public final class TableLoader
{
    private static TextBox animationTable;
    static TextBox statsTable;
    private static int[][] animationRows;
    
    public static void applyAnimation(final Enemy enemy) {
        // If the table is missing, animationTable stays null, so the next call tries to load it
        // again; meanwhile each enemy gets a null animation.
        if (TableLoader.animationTable == null) {
            if ((TableLoader.animationTable = DataTables.getTable(0)) == null) {
                TableLoader.animationRows = null;
            }
            else {
                TableLoader.animationRows = new int[TableLoader.animationTable.count][];
                for (int i = 0; i < TableLoader.animationRows.length; ++i) {
                    // The split only counts a line's fields; each value is then parsed from the
                    // same line by DataTables.parseIntField.
                    final String[] split = TextBox.split(TableLoader.animationTable.getLine(i), "|");
                    TableLoader.animationRows[i] = new int[split.length];
                    for (int j = 0; j < TableLoader.animationRows[i].length; ++j) {
                        TableLoader.animationRows[i][j] = DataTables.parseIntField(TableLoader.animationTable.getLine(i), j);
                    }
                }
            }
        }
        if (TableLoader.animationRows == null) {
            enemy.setAnimation((Animation)null);
            return;
        }
        // Every matching row is applied in turn, so when several match the last one wins; with no
        // match, the enemy's animation and box stay unchanged.
        for (int k = 0; k < TableLoader.animationRows.length; ++k) {
            if (TableLoader.animationRows[k][0] == enemy.getKind() && TableLoader.animationRows[k][1] == enemy.getState()) {
                // Columns: 0 kind, 1 state, 2-3 frame range, 4 loop flag, 5 delay, 6 timer, 7
                // sprite id, 8-9 hit box offset, 10-11 hit box size (read by Enemy.reset). Each
                // matching row needs at least 12 fields.
                final Animation animation = new Animation(TableLoader.animationRows[k][4] > 0);
                animation.addFrames(TableLoader.animationRows[k][2], TableLoader.animationRows[k][3]);
                animation.setDelay(TableLoader.animationRows[k][5]);
                animation.setSpriteId(TableLoader.animationRows[k][7]);
                enemy.setAnimation(animation);
                final int timer;
                // A timer of 0 or less keeps the enemy's existing timer, so a row with 0 in column
                // 6 changes only the animation and the box.
                if ((timer = TableLoader.animationRows[k][6]) > 0) {
                    enemy.setTimer(timer);
                }
                enemy.attackBoxWidth = TableLoader.animationRows[k][10];
                enemy.attackBoxHeight = TableLoader.animationRows[k][11];
                enemy.attackBoxX = TableLoader.animationRows[k][8];
                enemy.attackBoxY = TableLoader.animationRows[k][9];
            }
        }
    }
}
