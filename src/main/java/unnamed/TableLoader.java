package unnamed;

public final class TableLoader
{
    private static TextBox cachedBundle;
    static TextBox bundleA;
    private static int[][] pageTable;
    
    /**
     * Parses table 0 once into rows of '|'-separated ints, then applies every row matching the
     * enemy's kind and state. Later matches overwrite earlier ones.
     */
    public static void loadTable(final Enemy enemy) {
        if (TableLoader.cachedBundle == null) {
            if ((TableLoader.cachedBundle = DataTables.getTable(0)) == null) {
                TableLoader.pageTable = null;
            }
            else {
                TableLoader.pageTable = new int[TableLoader.cachedBundle.count][];
                for (int i = 0; i < TableLoader.pageTable.length; ++i) {
                    final String[] split = TextBox.split(TableLoader.cachedBundle.getLine(i), "|");
                    TableLoader.pageTable[i] = new int[split.length];
                    for (int j = 0; j < TableLoader.pageTable[i].length; ++j) {
                        TableLoader.pageTable[i][j] = DataTables.parseIntField(TableLoader.cachedBundle.getLine(i), j);
                    }
                }
            }
        }
        // Without a table the enemy gets no animation.
        if (TableLoader.pageTable == null) {
            enemy.setAnimation((Animation)null);
            return;
        }
        for (int k = 0; k < TableLoader.pageTable.length; ++k) {
            if (TableLoader.pageTable[k][0] == enemy.getKind() && TableLoader.pageTable[k][1] == enemy.getState()) {
                // Columns: 0 kind, 1 state, 2-3 frame range, 4 loop flag, 5 delay, 6 timer, 7
                // sprite id, 8-9 hit box offset, 10-11 hit box size (read by Enemy.reset). Each
                // matching row needs at least 12 fields.
                final Animation animation = new Animation(TableLoader.pageTable[k][4] > 0);
                animation.addFrames(TableLoader.pageTable[k][2], TableLoader.pageTable[k][3]);
                animation.setDelay(TableLoader.pageTable[k][5]);
                animation.setSpriteId(TableLoader.pageTable[k][7]);
                enemy.setAnimation(animation);
                final int timer;
                // A timer of 0 or less leaves the enemy's current timer as it is.
                if ((timer = TableLoader.pageTable[k][6]) > 0) {
                    enemy.setTimer(timer);
                }
                enemy.attackBoxWidth = TableLoader.pageTable[k][10];
                enemy.attackBoxHeight = TableLoader.pageTable[k][11];
                enemy.attackBoxX = TableLoader.pageTable[k][8];
                enemy.attackBoxY = TableLoader.pageTable[k][9];
            }
        }
    }
}
