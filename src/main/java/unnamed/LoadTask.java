/*
 * Thread body that runs the load task, then stops the load thread.
 */
package unnamed;

public final class LoadTask implements Runnable {

	public final void run() {
		LoadScreen.runLoadTask();
		LoadScreen.stopLoadThread();
	}
}
