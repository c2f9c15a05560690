package unnamed;

/**
 * The vertical direction of the last falling effect sprite that moved: 1 level, 0 rising,
 * 2 falling (set by MapSprite.update).
 */
final class Direction {
    static int vertical;

    static void setVertical(int direction) {
        vertical = direction;
    }
}
