package unnamed;

/**
 * Only static holders; no instance is needed.
 */
public final class DataCache {
  static TextBox stringTable;
  static TextBox stringTableAlt;
  static int[][] gridCache;
}
