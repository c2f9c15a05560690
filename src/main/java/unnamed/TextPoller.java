/*
 * Loops on its own thread, waking every 100 milliseconds while running is true; whenever pending
 * is set, it reads the text and clears the flag. The accessors are synchronized so other threads
 * can share that state.
 */
package unnamed;

public final class TextPoller implements Runnable {

	private String text;
	private boolean pending;
	private boolean running;

	public TextPoller() {
		pending = false;
		running = true;
		text = "";

	}

	private synchronized String getText() {
		return text;
	}

	private synchronized boolean isPending() {
		return pending;
	}

	private synchronized void clearPending(boolean b) {
		pending = false;
	}

	public final void run() {
		while (running) {
			if (isPending()) {
				getText();
				clearPending(false);
			}

			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
