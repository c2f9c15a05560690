package unnamed;

/**
 * Static holders for bundles, including the one currently shown.
 */
public final class ResourceHolder
{
    static TextBox bundleA;
    public static TextBox currentBundle;
    static int[][] pageTable;
}
