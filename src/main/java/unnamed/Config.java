/*
 * Global settings held in static fields with fixed starting values, plus a five-entry colour table
 * assigned once.
 */
package unnamed;

public final class Config
{
    public static long startTime;
    public static int colorMode;
    public static int fontSize;
    public static final int[] palette;
    
    static {
        Config.startTime = 5517840L;
        Config.colorMode = 6;
        Config.fontSize = 7;
        palette = new int[] { 16711680, 65280, 1522947, 0, 16777215 };
    }
}
