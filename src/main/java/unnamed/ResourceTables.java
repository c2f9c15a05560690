package unnamed;

/**
 * Static holders, null until set, for a shared text box and int table.
 */
public final class ResourceTables {
    static TextBox stringTable = null;
    static int[][] intTable = null;
}
