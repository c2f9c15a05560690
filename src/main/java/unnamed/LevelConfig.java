package unnamed;

/**
 * How BinFile recolours a pack image drawn with one palette index: kind 0 leaves it as it is,
 * kind 1 swaps colour fromColor for toColor, kind 2 tints it black.
 */
public final class LevelConfig {
    public int kind;
    public int fromColor;
    public int toColor;
}
