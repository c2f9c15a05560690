/*
 * Global switches: music and sound start on, debug mode starts off.
 */
package unnamed;

public final class GameFlags {
	public static boolean soundEnabled;
	public static boolean musicEnabled;

	public GameFlags() {
	}

	static {
		musicEnabled = true;
		soundEnabled = true;
		debugMode = false;
	}
	public static boolean debugMode;
}
