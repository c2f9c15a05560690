package unnamed;

/**
 * Static holder for the front and back tile layers and the map grid.
 */
public final class TileData {
    static TextBox tilesFront;
    static TextBox tilesBack;
    static int[][] mapGrid;
}
