/*
 * Stand-in for the Wireless Messaging API (JSR 120) type of the same name, which no registry
 * serves. It holds only the members this project calls.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
