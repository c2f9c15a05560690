package unnamed;

/**
 * Image packs known to ResourceCache: ids[i] is the resource id that callers pass and sources[i]
 * the pack file loaded as "/" + sources[i]. Ids 72, 75, 81, 82 and 85 are the interface packs;
 * the others are the tile and sprite packs named by map_data cells, map grids and sprite frames.
 */
public final class ResourceTable {

    public static int[] ids = new int[]{72, 75, 81, 82, 85, 1};

    public static String[] sources = new String[]{"ui72", "ui75", "ui81", "ui82", "ui85", "tile1"};
}
