package unnamed;

/**
 * Background start of SoundManager's remembered loop, so creating the player does not hold up
 * the caller.
 */
final class SoundTask implements Runnable {

    public final void run() {
        SoundManager.resume();
    }
}
