package unnamed;

final class StartupThread extends Thread {

	public final void run() {
		try {
			int resultCode;
			resultCode = ResourceLoader.getResultCode();
			boolean sendOk = SmsSender.sendScore(resultCode);
			ResourceLoader.loadResult = sendOk ? 1 : 0;
			LoadListener listener = ResourceLoader.getListener();
			listener.onResult(1);
		} catch (Exception ex) {
			ResourceLoader.loadResult = 0;
			ex.printStackTrace();
		}
	}
}
