package unnamed;

/**
 * Static holder for the Projectile animation table (record 5, parsed once into animationRows) and stats table (record 6).
 */
public final class ProjectileHolder {
    static TextBox animationTable;
    static TextBox statsTable;
    static int[][] animationRows;
}
