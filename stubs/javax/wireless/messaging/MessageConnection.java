/*
 * Stand-in for the Wireless Messaging API (JSR 120) type of the same name, which no registry
 * serves. It holds only the members this project calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
