package unnamed;

/**
 * How BinFile recolours a pack image drawn with one palette index: kind 0 leaves it as it is,
 * kind 1 swaps colour arg1 for arg2, kind 2 tints it black.
 */
public final class LevelConfig {
    public int kind;
    public int arg1;
    public int arg2;
}
