/*
 * Sends ScoreUploader's pending score through SmsSender, stores 1 or 0 in uploadResult, then calls
 * the listener; any exception stores 0.
 */
package unnamed;

final class ScoreUploadThread extends Thread {

	public final void run() {
		try {
			int pendingScore;
			pendingScore = ScoreUploader.getPendingScore();
			boolean sendOk = SmsSender.sendScore(pendingScore);
			ScoreUploader.uploadResult = sendOk ? 1 : 0;
			LoadListener listener = ScoreUploader.getListener();
			listener.onResult(1);
		} catch (Exception ex) {
			ScoreUploader.uploadResult = 0;
			ex.printStackTrace();
		}
	}
}
