/*
 * Sends one text message to a fixed address through the Wireless Messaging API and records the
 * result in the static sendStatus: 1 after a send, 0 after any exception, and -1 before any
 * attempt. sendScore calls run directly, so it blocks the calling thread until the send returns or
 * fails. Because sendStatus is static, concurrent senders overwrite each other's result.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private String address = "sms://10086";

    private String text = "";

    public static int sendStatus = -1;

    /**
     * Sends the score as the message text on the calling thread; true when it was sent.
     */
    public static boolean sendScore(int score) {
        SmsSender sender = new SmsSender();
        sender.text = String.valueOf(score);
        sender.run();
        return sendStatus == 1;
    }

    public final void run() {
        try {
                MessageConnection conn = (MessageConnection) Connector.open(this.address);
                TextMessage msg = (TextMessage) conn.newMessage(
                        MessageConnection.TEXT_MESSAGE);
                // The message address is set to the same URL that opened the connection.
                msg.setAddress(this.address);
                msg.setPayloadText(this.text);
                conn.send(msg);
                if (conn != null) {
                        conn.close();
                }
                sendStatus = 1;
        } catch (Exception e) {
                sendStatus = 0;
        }
    }
}
