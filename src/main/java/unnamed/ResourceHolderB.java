package unnamed;

/**
 * Static holders for a text bundle pair and its parsed page table.
 */
public final class ResourceHolderB
{
    static TextBox bundleA;
    static TextBox bundleB;
    static int[][] pageTable;
}
