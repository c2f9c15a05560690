package unnamed;

/**
 * Holds static shared references only; it is never instantiated.
 */
public final class SharedState {
    static TextBox holder;
    static int[][] cellTable;
}
