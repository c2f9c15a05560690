/*
 * Starts a record load for an id through one shared callback. loadRecord resets resultFlag and
 * stores the id. When GameOptions.soundEnabled is false, it calls LicenseChecker.check at once,
 * sets resultFlag to 1 or 0 and calls the callback with 1. Otherwise it starts a BackgroundLoader,
 * which can read the id and callback through the package getters.
 */
package unnamed;

public final class RecordLoader {
    public static int errorCode = -1;
    public static int resultFlag = -1;
    public static int statusCode = -1;
    private static Callback callback;
    private static int pendingId;

    public RecordLoader(Callback callback) {
        // Each construction replaces the shared callback for all later loads.
        RecordLoader.callback = callback;
    }

    public static void reportError(String string, int n, String string2, String string3) {
        String string4 = string3;
        String string5 = string2;
        int n2 = 10169;
        String string6 = string;
        LicenseChecker.report(string5);
    }

    public static void loadRecord(int n, String string) {
        RecordLoader.resultFlag = -1;
        RecordLoader.pendingId = n;
        if (!GameOptions.soundEnabled) {
            try {
                boolean bl = LicenseChecker.check(RecordLoader.pendingId);
                RecordLoader.resultFlag = bl ? 1 : 0;
                callback.onResult(1);
            }
            catch (Exception exception) {
                // An exception from the check or from the callback leaves resultFlag at 0.
                RecordLoader.resultFlag = 0;
                exception.printStackTrace();
            }
            return;
        }
        BackgroundLoader backgroundLoader = new BackgroundLoader();
        backgroundLoader.start();
    }

    static int getPendingId() {
        return pendingId;
    }

    static Callback getCallback() {
        return callback;
    }
}
