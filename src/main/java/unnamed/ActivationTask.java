/*
 * Runs an activation check and leaves a user-facing result in message and the outcome in the
 * static activated flag. It first compares a MIDlet application property with a hash derived from
 * a fixed seed; on a match it sets activated and the success text and returns without any network
 * traffic. Otherwise it POSTs to a URL built from byte arrays and reads the body when the status
 * is 200. It then takes the text after "status=" up to the first carriage return and maps known
 * codes to messages. Network and parse failures leave activated false with a retry text, and
 * callers read getMessage() once run() has finished.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.main.STA;

public final class ActivationTask implements Runnable {
    /**
     * key valid flag
     */
    private static boolean keyValid = false;
    /**
     * Static, so it is shared by every instance; only the key-match path and status codes 1300 and
     * 1301 set it true, and every other parse outcome resets it to false.
     */
    public static boolean activated = false;

    /**
     * Host names, paths and URL pieces are kept as byte arrays and turned into strings by
     * bytesToString only at the point of use.
     */
    private static byte[] fallbackHost = {103, 109, 112, 46, 105, 49, 51, 57, 46, 99, 110};
    private static byte[] baseUrlPath = {98, 105, 122, 99, 111, 110, 116, 114, 111, 108, 47, 79, 114, 100, 101, 114, 83, 105, 110, 103, 108, 101, 71, 97, 109, 101};
    /**
     * The application property is checked against a hash built from the hex digits of these bytes.
     */
    private static final byte[] hashSeed = {99, 111, 108, 111, 114};
    private static byte[] host = {119, 119, 119, 46, 99, 110, 100, 99, 111, 108, 111, 114, 46, 99, 111, 109, 58, 56, 48, 56, 48};
    private static byte[] hostPath = {116, 101, 115, 116, 47, 71, 97, 109, 101, 84, 101, 115, 116, 47, 79, 114, 100, 101, 114, 83, 105, 110, 103, 108, 101, 71, 97, 109, 101, 46, 97, 115, 112, 120};
    private static byte[] appPropertyKey = {90, 73, 68};
    private static byte[] hostPathSeparator = {47};
    private static byte[] hostUrlPrefix = {104, 116, 116, 112, 58, 47, 47};

    /**
     * Joined with baseUrlPath to form the request URL when keyValid is false.
     */
    private static byte[] baseUrl = {104, 116, 116, 112, 58, 47, 47, 49, 48, 46, 48, 46, 48, 46, 49, 55, 50, 58, 56, 48, 47};

    private int responseCode;
    private String message;
    /**
     * Holds the raw reply body, or the error text, before message is overwritten, so that the
     * failure text and the name suffix can still quote it.
     */
    private String lastResponse;
    /**
     * Starts null; StringBuffer.append of a null String writes "null", so the first append yields
     * "null --" followed by the code.
     */
    private String log;

    /**
     * converts byte array to string
     */
    private static String bytesToString(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; ++i) {
            result = new StringBuffer().append(result).append((char) data[i]).toString();
        }
        return result;
    }

    /**
     * parses name value from response
     */
    private static String parseNameValue(String response) {
        try {
            // Adding 5 skips "name" and the one character after it, so "name=abc" gives "abc". If
            // "name" is absent, indexOf returns -1, so start becomes 4 and the whole response from
            // index 4 onward is used.
            int start = response.indexOf("name") + 5;
            // The text is re-encoded with the platform default charset and then decoded as UTF-8.
            return new String(response.substring(start).getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * parses error code from string
     */
    private static int parseCode(String code) {
        // A non-numeric code throws NumberFormatException; inside run that exception lands in the
        // parse catch block and produces the generic failure text.
        return Integer.valueOf(code).intValue();
    }

    /**
     * returns the result message
     */
    public final String getMessage() {
        return message;
    }

    /**
     * activation task - performs the main activation logic
     */
    public final synchronized void run() {
        // Clears text left over from an earlier run on this instance.
        message = "";
        HttpConnection httpConn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        boolean isKeyValid = false;

        // the app property must match the hash of the hex form of the seed
        String appProperty = STA.instance.getAppProperty(bytesToString(appPropertyKey));
        // A null or empty property leaves isKeyValid false, so the network path is taken.
        if (appProperty != null && appProperty.length() != 0) {
            byte[] hash = hashSeed;
            String hexStr = "";
            // Integer.toHexString emits no padding; every seed byte here lies between 16 and 127,
            // so each one contributes exactly two lowercase hex digits.
            for (int i = 0; i < hash.length; ++i) {
                hexStr = new StringBuffer().append(hexStr).append(Integer.toHexString(hash[i])).toString();
            }
            // The property must be the decimal form of String.hashCode of that hex string, and
            // that value may be negative, as in "-123".
            if (appProperty.equals(Integer.toString(hexStr.hashCode()))) {
                isKeyValid = true;
            }
        }
        // Stored in a static field so that the branches below, and other instances, all see the
        // result.
        keyValid = isKeyValid;

        if (keyValid) {
            activated = true;
            // show activation success message - charge 15 yuan
            message = new StringBuffer().append("\u60a8\u5df2\u8d2d\u4e70\u6210\u529f\uff0c\u672c\u6b21\u6fc0\u6d3b\u6263\u8d39").append(15)
                    .append("\u5143,\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002\uff08\u6b64\u7c7b\u673a\u578b\u7528\u539f\u5148\u7684\u5047\u6fc0\u6d3b\u65b9\u5f0f\uff09").toString();
            ((GameController) null).onActivationDone();
            // Returns before any connection is opened, so none of the request or parsing code
            // below runs on this path.
            return;
        }

        try {
            String url = "";
            // A true keyValid has already returned above, so the URL is built from baseUrl and
            // baseUrlPath here.
            if (keyValid) {
                url = new StringBuffer().append(bytesToString(hostUrlPrefix))
                        .append(bytesToString(host)).append(bytesToString(hostPathSeparator)).append(bytesToString(hostPath)).toString();
            } else {
                url = new StringBuffer().append(bytesToString(baseUrl))
                        .append(bytesToString(baseUrlPath)).toString();
            }
            System.out.println(url);
            httpConn = (HttpConnection) Connector.open(url);
            // The request method and request properties can only be set while the HttpConnection
            // is still in its setup state, which is before the output stream is opened.
            httpConn.setRequestMethod("POST");

            // With keyValid false at this point, the X-Online-Host header carries fallbackHost.
            byte[] hostBytes = keyValid ? host : fallbackHost;

            // set headers
            httpConn.setRequestProperty("X-Online-Host", bytesToString(hostBytes));
            httpConn.setRequestProperty("Accept", "*/*");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String body = ((String) null).toString();
            byte[] bodyBytes = body.getBytes();
            // Content-Length is the byte count of the body in the default encoding, and it must be
            // set before openDataOutputStream.
            httpConn.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));

            // write body
            dos = httpConn.openDataOutputStream();
            dos.write(bodyBytes);
            dos.close();

            // check response code
            responseCode = httpConn.getResponseCode();
            System.out.println((new StringBuffer()).append("errCode = ").append(responseCode).toString());
            log = (new StringBuffer()).append(log).append(" --").append(responseCode).toString();

            if (responseCode == 200) {
                is = httpConn.openInputStream();
                // getLength returns -1 when the server sends no length, so such a reply leaves
                // message empty and the status parse below then fails.
                int contentLength = (int) httpConn.getLength();
                if (contentLength > 0) {
                    byte[] responseBytes = new byte[contentLength];
                    is.read(responseBytes);
                    message = new String(responseBytes);
                }
            } else {
                message = "1";
                // Any non-200 status ends with the network-settings prompt; the "1" assigned just
                // before it is overwritten.
                message = "\u8bf7\u68c0\u67e5\u624b\u673a\u7684\u8054\u7f51\u914d\u7f6e ";
            }
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("error").append(e.getMessage()).toString());
            // -1 marks a request that threw before a status was obtained.
            responseCode = -1;
            message = "2";
            message = "\u8bf7\u68c0\u67e5\u624b\u673a\u7684\u8054\u7f51\u914d\u7f6e ";
        } finally {
            // Close failures are swallowed so that they cannot replace the result already stored
            // in message.
            try {
                if (httpConn != null) httpConn.close();
                if (dos != null) dos.close();
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }

        // parse response
        lastResponse = message;
        String parseResult;
        try {
            // the hRet part is read but not used
            message.substring(message.indexOf("hRet=") + 5);
            // Example: a body of "hRet=0\r\nstatus=1300\r\n" gives statusPart "1300\r\n" and
            // statusLine "1300". With no "\r" after the status, indexOf returns -1, substring
            // throws, and the catch block below handles it.
            String statusPart = message.substring(message.indexOf("status=") + 7);
            String statusLine = statusPart.substring(0, statusPart.indexOf("\r"));
            parseResult = statusLine.trim();
            // 1300 and 1301 are the only codes that set activated to true; 1300 reports a charge
            // of 15 and 1301 reports no charge.
            if (parseResult.trim().equals("1300")) {
                activated = true;
                message = new StringBuffer().append("\u60a8\u5df2\u8d2d\u4e70\u6210\u529f\uff0c\u672c\u6b21\u6fc0\u6d3b\u6263\u8d39").append(15)
                        .append("\u5143,\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002\uff08\u72b6\u6001\u7801\uff1a1300\uff09").toString();
            } else if (parseResult.trim().equals("1301")) {
                activated = true;
                message = "\u6fc0\u6d3b\u6210\u529f\uff0c\u672c\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002\uff08\u72b6\u6001\u7801\uff1a1301\uff09";
            } else if (parseResult.trim().equals("1312")) {
                activated = false;
                message = "\u7528\u6237\u8bf7\u6c42\u6d88\u8d39\u4e1a\u52a1\u6240\u5c5e\u7684\u5957\u9910\u4e0d\u5b58\u5728\u8ba2\u8d2d\u5173\u7cfb\uff08\u72b6\u6001\u7801\uff1a1312\uff09";
            } else if (parseResult.trim().equals("1316")) {
                activated = false;
                message = "\u7528\u6237\u4e0d\u5b58\u5728\u8be5\u5957\u9910\u8ba2\u8d2d\u5173\u7cfb\uff08\u72b6\u6001\u7801\uff1a1316\uff09";
            } else if (parseResult.trim().equals("115")) {
                activated = false;
                message = "\u60a8\u8fd8\u6ca1\u6709\u8ba2\u8d2d\u672c\u4e1a\u52a1\uff0c\u8bf7\u5148\u8ba2\u8d2d\uff08\u72b6\u6001\u7801\uff1a115\uff09";
            } else if (parseResult.trim().equals("118")) {
                activated = false;
                message = "\u60a8\u5df2\u7ecf\u8ba2\u8d2d\u672c\u4e1a\u52a1\uff08\u72b6\u6001\u7801\uff1a118\uff09";
            } else if (parseResult.trim().equals("139")) {
                activated = false;
                message = "\u60a8\u7684\u624b\u673a\u53f7\u7801\u65e0\u6cd5\u4f7f\u7528\u672c\u4e1a\u52a1\uff08\u72b6\u6001\u7801\uff1a139\uff09";
            } else if (parseResult.trim().equals("140")) {
                activated = false;
                message = "\u60a8\u6ca1\u6709\u70b9\u64ad\u672c\u4e1a\u52a1\uff08\u72b6\u6001\u7801\uff1a140\uff09";
            } else if (parseResult.trim().equals("141")) {
                activated = false;
                message = "\u60a8\u7684\u624b\u673a\u53f7\u7801\u65e0\u6cd5\u4f7f\u7528\u672c\u4e1a\u52a1\uff08\u72b6\u6001\u7801\uff1a141\uff09";
            } else if (parseResult.trim().equals("1832")) {
                activated = false;
                message = "\u6b64\u4e1a\u52a1\u672a\u4e0a\u7ebf\uff0c\u656c\u8bf7\u671f\u5f85\uff08\u72b6\u6001\u7801\uff1a1832\uff09";
            } else if (parseResult.trim().equals("1836")) {
                activated = false;
                message = "\u6b64\u4e1a\u52a1\u4ee3\u6d4b\u8bd5\uff08\u72b6\u6001\u7801\uff1a1836\uff09";
            } else if (parseResult.trim().equals("1874")) {
                activated = false;
                message = "\u60a8\u7684\u624b\u673a\u53f7\u7801\u65e0\u6cd5\u4f7f\u7528\u672c\u4e1a\u52a1\uff08\u72b6\u6001\u7801\uff1a1874\uff09";
            } else if (parseResult.trim().equals("1875")) {
                activated = false;
                message = "\u65e0\u6cd5\u83b7\u53d6\u60a8\u7684\u624b\u673a\u53f7\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff08\u72b6\u6001\u7801\uff1a1875\uff09";
            } else if (parseResult.trim().equals("1877")) {
                activated = false;
                message = "\u8bf7\u4f7f\u7528\u624b\u673a\u8bbf\u95ee\uff08\u72b6\u6001\u7801\uff1a1877\uff09";
            } else if (parseCode(parseResult) >= 9000) {
                activated = false;
                message = new StringBuffer().append("\u7cfb\u7edf\u7e41\u5fd9,\u73b0\u5728\u65e0\u6cd5\u4f7f\u7528,\u8bf7\u60a8\u7a0d\u540e\u518d\u8bd5\uff08\u72b6\u6001\u7801\uff1a").append(parseCode(parseResult)).append("\uff09").toString();
            } else {
                activated = false;
                // Any other numeric code below 9000 gets a generic failure text quoting the code.
                message = new StringBuffer().append("\u6fc0\u6d3b\u5931\u8d25\uff08\u72b6\u6001\u7801\uff1a").append(parseResult).append("\uff09\uff0c\u8bf7\u91cd\u8bd5").toString();
            }
        } catch (Exception e) {
            // Also reached when the status marker or line end is missing, or when the code is not
            // numeric; the raw reply is quoted.
            activated = false;
            message = new StringBuffer().append("\u6fc0\u6d3b\u5931\u8d25\uff1a").append(lastResponse).append("\uff0c\u8bf7\u91cd\u8bd5").toString();
        }

        // The name value from the raw reply is appended only when the static keyValid is set at
        // this point.
        if (keyValid) {
            message = new StringBuffer().append(message).append(" (").append(parseNameValue(lastResponse)).append(")").toString();
        }
        System.out.println("111111111111111111");
        ((GameController) null).onActivationDone();
    }
}
