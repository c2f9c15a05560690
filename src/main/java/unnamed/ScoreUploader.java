package unnamed;

/**
 * Uploads a score through SmsSender. uploadResult is -1 while the upload runs, then 1 when the
 * message was sent and 0 when it failed; the listener is told when it ends.
 */
public final class ScoreUploader {
    public static int uploadResult = -1;
    private static LoadListener listener;
    private static int pendingScore;

    /**
     * listener is static, so each new instance replaces the listener for every caller.
     */
    public ScoreUploader(LoadListener listener) {
        ScoreUploader.listener = listener;
    }

    /**
     * With GameFlags.soundEnabled false the upload runs on the calling thread, otherwise on a
     * ScoreUploadThread.
     */
    public static void startUpload(int score, String rankName) {
        ScoreUploader.uploadResult = -1;
        ScoreUploader.pendingScore = score;
        if (!GameFlags.soundEnabled) {
            new ScoreUploadThread().run();
            return;
        }
        new ScoreUploadThread().start();
    }

    static int getPendingScore() {
        return pendingScore;
    }

    static LoadListener getListener() {
        return listener;
    }
}
