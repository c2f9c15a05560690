package unnamed;

/**
 * Static holder for the front and back sprite layers and the sprite grid.
 */
public final class MapData {
    static TextBox spritesFront;
    static TextBox spritesBack;
    static int[][] spriteGrid;
}
