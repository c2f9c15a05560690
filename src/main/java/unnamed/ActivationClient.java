/*
 * Contacts one of two HTTP endpoints to activate a purchase and turns the reply into a message for
 * the player. run() first checks an app property against a hash of the seed bytes, which sets
 * `licensed` and so picks the URL and the X-Online-Host header. It then posts an empty form body
 * and reads the reply body. Next it pulls the text after "status=" up to the next "\r", maps known
 * codes to fixed messages and sets the static `purchased` flag. getResult() returns that message,
 * so it is only meaningful after run() has finished.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import st.STA;

public final class ActivationClient implements Runnable {
	/**
	 * Every byte array here becomes text only through bytesToString, one char per byte, so a
	 * negative value would turn into a char above 0xFF00 rather than the same character.
	 */
	private static byte[] hostNameBytes = { 103, 109, 112, 46, 105, 49, 51, 57, 46, 99, 110 };
	private static byte[] pathBytes = { 98, 105, 122, 99, 111, 110, 116, 114, 111, 108, 47, 79, 114, 100, 101,
			114, 83, 105, 110, 103, 108, 101, 71, 97, 109, 101 };
	/**
	 * Used only through hexString and hashCode, and compared with the app property in run().
	 */
	private static final byte[] licenseSeedBytes = { 99, 111, 108, 111, 114 };
	private static byte[] serverHostBytes = { 119, 119, 119, 46, 99, 110, 100, 99, 111, 108, 111, 114, 46, 99, 111, 109, 58, 56,
			48, 56, 48 };
	private static byte[] serverPathBytes = { 116, 101, 115, 116, 47, 71, 97, 109, 101, 84, 101, 115, 116, 47, 79, 114, 100, 101,
			114, 83, 105, 110, 103, 108, 101, 71, 97, 109, 101, 46, 97, 115, 112, 120 };
	private static byte[] propertyKeyBytes = { 90, 73, 68 };
	private static byte[] separatorBytes = { 47 };
	private static byte[] urlPrefixBytes = { 104, 116, 116, 112, 58, 47, 47 };
	private static byte[] fallbackUrlBytes = { 104, 116, 116, 112, 58, 47, 47, 49, 48, 46, 48, 46, 48, 46, 49, 55, 50, 58,
			56, 48, 47 };
	/**
	 * `licensed` is recomputed at the start of every run. `purchased` is static and public, so it
	 * outlives the instance; it is set on every path of the status parse, including the failure
	 * catch.
	 */
	private static boolean licensed = false;
	public static boolean purchased = false;

	private int responseCode;
	private String result;
	private String previousResult;
	private String statusLog;
	/**
	 * Builds the string by plain concatenation, casting each byte to a char with no charset
	 * decoding.
	 */
	private static String bytesToString(byte[] b) {
		String s = "";
		for (int i = 0; i < b.length; i++)
			s = s + (char) b[i];
		return s;
	}
	/**
	 * Skips the four letters of "name" plus one more char, so "name=Ann" gives "Ann". If "name" is
	 * absent, indexOf gives -1 and the substring starts at index 4.
	 */
	private static String extractName(String s) {
		try {
			String s1 = s.substring(s.indexOf("name") + 5);
			// Encodes with the platform default charset, then decodes the bytes as UTF-8.
			return new String(s1.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Throws NumberFormatException on non-numeric text; in run() that lands in the parse catch and
	 * gives the generic failure message.
	 */
	private static int toInteger(String s) {
		Integer i = Integer.valueOf(s);
		return i.intValue();
	}
	/**
	 * Holds null before the first run and "" while a run is in progress; run is synchronized but
	 * this getter is not.
	 */
	public final String getResult() {
		return result;
	}
	public final synchronized void run() {
		ActivationClient client = this;
		client.result = "";
		HttpConnection httpConnection = null;
		DataOutputStream os = null;
		InputStream is = null;
		String appProperty = STA.instance.getAppProperty(bytesToString(
				propertyKeyBytes));
		// 应用属性与校验串的哈希一致时使用正式地址
		licensed = appProperty != null && appProperty.length() != 0
				&& appProperty.equals(Integer.toString(hexString(licenseSeedBytes).hashCode()));
		// The licensed case joins prefix, host, separator and path; otherwise a fixed base URL
		// plus pathBytes is used.
		try {
			String url = licensed ? (bytesToString(urlPrefixBytes) + bytesToString(serverHostBytes) + bytesToString(
					separatorBytes) + bytesToString(serverPathBytes)) : (bytesToString(fallbackUrlBytes) + bytesToString(
					pathBytes));
			System.out.println(url);
			String str = "";
			httpConnection = (HttpConnection) Connector.open(url);
			httpConnection.setRequestMethod("POST");
			// The header host follows the same `licensed` choice as the URL.
			httpConnection.setRequestProperty("X-Online-Host", licensed ? bytesToString(serverHostBytes)
					: bytesToString(hostNameBytes));
			httpConnection.setRequestProperty("Accept", "*/*");
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// The body is always empty, so Content-Length is sent as "0".
			byte[] body = str.toString().getBytes();
			httpConnection.setRequestProperty("Content-Length", Integer.toString(body.length));

			os = httpConnection.openDataOutputStream();
			os.write(body);
			os.close();
			// Reading the code completes the exchange, after the output stream is closed.
			client.responseCode = httpConnection.getResponseCode();
			System.out.println("errCode = " + client.responseCode);
			client.statusLog += " --";
			client.statusLog += client.responseCode;
			if (client.responseCode == 200) {
				is = httpConnection.openInputStream();
				// getLength returns -1 when the length is unknown, and then `result` stays "".
				int len = (int) httpConnection.getLength();
				if (len > 0) {
					byte[] data = new byte[len];
					is.read(data);
					client.result = new String(data);
				}
			} else {
				// On a non-200 code the network-setup text becomes the result. In the later parse
				// it has no "\r", so substring(0, -1) throws and the catch builds the failure
				// message from it.
				client.result = "1";
				client.result = "请检查手机的联网配置 ";
			}

		} catch (Exception exception) {
			System.out.println("error" + exception.getMessage());
			// -1 marks the path where an exception occurred, as opposed to a real HTTP code.
			client.responseCode = -1;
			client.result = "2";
			client.result = "请检查手机的联网配置 ";
		} finally {
			// Each close is guarded for null; any exception while closing is ignored.
			try {
				if (httpConnection != null) {
					httpConnection.close();
				}
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception exception) {
			}
		}

		// Keeps the raw reply for the failure message and for extractName, because `result` is
		// overwritten below.
		client.previousResult = client.result;
		try {
			ActivationClient activationClient = client;
			// The substring is discarded, but on a reply shorter than four chars (e.g. "") the
			// start index 4 throws and sends control to the failure catch.
			activationClient.result.substring(activationClient.result.indexOf("hRet=")
					+ 5);
			// The status is the text between "status=" and the next "\r", trimmed, so
			// "...status=1300\r\n" gives "1300".
			int i = client.result.indexOf("status=") + 7;
			String statusPart = client.result.substring(i);
			String statusLine = statusPart.substring(0, statusPart.indexOf("\r"));
			String status = statusLine.trim();

			// Only 1300 and 1301 set `purchased` true; every other branch sets it false.
			if (status.trim().equals("1300")) {
				purchased = true;
				client.result = "您已购买成功，本次激活扣费" +
						15 + "元,请继续游戏。"
						+ "（状态码：1300）";
			} else if (status.trim().equals("1301")) {
				purchased = true;
				client.result = ("激活成功，本次激活不扣费，请继续游戏。（状态码：1301）");
			} else if (status.trim().equals("1312")) {
				purchased = false;
				client.result = ("用户请求消费业务所属的套餐不存在订购关系（状态码：1312）");
			} else if (status.trim().equals("1316")) {
				purchased = false;
				client.result = ("用户不存在该套餐订购关系（状态码：1316）");
			} else if (status.trim().equals("115")) {
				purchased = false;
				client.result = ("您还没有订购本业务，请先订购（状态码：115）");
			} else if (status.trim().equals("118")) {
				purchased = false;
				client.result = ("您已经订购本业务（状态码：118）");
			} else if (status.trim().equals("139")) {
				purchased = false;
				client.result = ("您的手机号码无法使用本业务（状态码：139）");
			} else if (status.trim().equals("140")) {
				purchased = false;
				client.result = ("您没有点播本业务（状态码：140）");
			} else if (status.trim().equals("141")) {
				purchased = false;
				client.result = ("您的手机号码无法使用本业务（状态码：141）");
			} else if (status.trim().equals("1832")) {
				purchased = false;
				client.result = ("此业务未上线，敬请期待（状态码：1832）");
			} else if (status.trim().equals("1836")) {
				purchased = false;
				client.result = ("此业务代测试（状态码：1836）");
			} else if (status.trim().equals("1874")) {
				purchased = false;
				client.result = ("您的手机号码无法使用本业务（状态码：1874）");
			} else if (status.trim().equals("1875")) {
				purchased = false;
				client.result = ("无法获取您的手机号，请稍候再试（状态码：1875）");
			} else if (status.trim().equals("1877")) {
				purchased = false;
				client.result = ("请使用手机访问（状态码：1877）");
			} else if (toInteger(status) >= 9000) {
				purchased = false;
				client.result = ("系统繁忙,现在无法使用,请您稍后再试（状态码："
						+ toInteger(status) + "）");
			} else {
				purchased = false;
				client.result = ("激活失败（状态码：" + status + "），请重试");
			}
		} catch (Exception exception) {
			purchased = false;
			// Embeds the raw reply, which may be the network-setup text from above.
			client.result = "激活失败：" + client.previousResult + "，请重试";
		}
		// The extracted name is appended only on the licensed endpoint.
		if (ActivationClient.licensed)
			client.result = client.result + " (" + extractName(client.previousResult) + ")";
		System.out.println("111111111111111111");
		((GameLogic)null).onGameOver();
		return;
	}
	/**
	 * Uses Integer.toHexString with no padding, so byte 10 gives "a" and byte -1 gives "ffffffff"
	 * because the byte is sign-extended.
	 */
	private static String hexString(byte[] b) {
		String s = "";
		for (int i = 0; i < b.length; i++)

			s = s + Integer.toHexString(b[i]);
		return s;
	}
}
