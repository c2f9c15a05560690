package unnamed;

/**
 * Holds GameScene's arena table (9), one line per stage; it is never instantiated.
 */
public final class ArenaHolder {
    static TextBox arenaTable;
}
