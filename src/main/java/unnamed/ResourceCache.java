package unnamed;

public final class ResourceCache {

    public static int count;
    private static BinFile[] cache = new BinFile[count = ResourceTable.ids.length];

    /**
     * Gets a cached resource by ID, loading it if necessary.
     * @param id Resource ID
     * @return The cached BinFile, or null if not found
     */
    public static BinFile getResource(int id) {
        for (int i = 0; i < count; i++) {
            if (ResourceTable.ids[i] == id) {
                if (cache[i] == null) {
                    try {
                        cache[i] = new BinFile(
                            ResourceTable.sources[i],
                            true,
                            false
                        );
                        cache[i].load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return cache[i];
            }
        }
        return null;
    }

    public static void releaseRange(int firstSlot, int endSlot) {
        for (int i = firstSlot; i < endSlot; i++) {
            if (cache[i] != null) {
                cache[i].release();
            }
        }
    }
}
