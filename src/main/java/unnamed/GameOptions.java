/*
 * Global sound and debug flags, shared as static fields.
 */
package unnamed;

public final class GameOptions {

    public static boolean soundEnabled = true;
    public static boolean debugMode = false;
}
