/*
 * Performs a license check for RecordLoader's pending id on its own thread, stores 1 or 0 in
 * RecordLoader.resultFlag, and notifies the callback with 1 only when no exception occurred.
 */
package unnamed;

final class BackgroundLoader extends Thread {

    public final void run() {
        try {
                int pendingId = RecordLoader.getPendingId();
                boolean success = LicenseChecker.check(pendingId);
                RecordLoader.resultFlag = success ? 1 : 0;
                RecordLoader.getCallback().onResult(1);
        } catch (Exception e) {
                RecordLoader.resultFlag = 0;
                e.printStackTrace();
        }
    }
}
