package unnamed;

/**
 * Holds a single static reference; it is never instantiated.
 */
public final class BitmapCache {
    static TextBox bitmap;
}
