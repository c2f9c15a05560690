/*
 * Prepares the Screen and then starts it, in that order.
 */
package unnamed;

public final class GameLoopTask implements Runnable {

	public final void run() {
			Screen.prepare();
			Screen.start();
	}
}
