package unnamed;

final class StartupThread extends Thread {

	public final void run() {
		try {
			int resultCode;
			resultCode = ScoreUploader.getPendingScore();
			boolean sendOk = SmsSender.sendScore(resultCode);
			ScoreUploader.uploadResult = sendOk ? 1 : 0;
			LoadListener listener = ScoreUploader.getListener();
			listener.onResult(1);
		} catch (Exception ex) {
			ScoreUploader.uploadResult = 0;
			ex.printStackTrace();
		}
	}
}
