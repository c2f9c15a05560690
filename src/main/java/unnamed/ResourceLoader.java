package unnamed;

/**
 * Uploads a score through SmsSender. loadResult is -1 while the upload runs, then 1 when the
 * message was sent and 0 when it failed; the listener is told when it ends.
 */
public final class ResourceLoader {
    public static int loadResult = -1;
    private static LoadListener listener;
    private static int resultCode;

    /**
     * listener is static, so each new instance replaces the listener for every caller.
     */
    public ResourceLoader(LoadListener listener) {
        ResourceLoader.listener = listener;
    }

    /**
     * With GameFlags.soundEnabled false the upload runs on the calling thread, otherwise on a
     * StartupThread.
     */
    public static void startLoad(int score, String rankName) {
        ResourceLoader.loadResult = -1;
        ResourceLoader.resultCode = score;
        if (!GameFlags.soundEnabled) {
            new StartupThread().run();
            return;
        }
        new StartupThread().start();
    }

    static int getResultCode() {
        return resultCode;
    }

    static LoadListener getListener() {
        return listener;
    }
}
