/*
 * Stand-in for a phone's SMS service: the MicroEmulator connection for "sms://" addresses
 * (Connector.open(name) looks up org.microemu.cldc.<protocol>.Connection and calls open(name)).
 * It replaces the class of the same name in microemu-jsr-120, which opens nothing (open returns
 * null); target/classes comes first on the class path. It takes the message on this machine: send()
 * logs its address and text to System.out and keeps them in lastAddress/lastText for tests. It
 * receives nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** Address and text of the last message sent (null before the first). */
    public static volatile String lastAddress;
    public static volatile String lastText;

    private String name;

    public javax.microedition.io.Connection open(String name) throws IOException {
        this.name = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, name);
    }

    public Message newMessage(String type, String address) {
        return new SmsMessage(address);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException, InterruptedIOException {
        throw new IOException("SMS stand-in: receives nothing");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void send(Message message) throws IOException, InterruptedIOException {
        SmsMessage sms = (SmsMessage) message;
        lastAddress = sms.address;
        lastText = sms.text;
        System.out.println("SMS stand-in: to " + sms.address + ": " + sms.text);
    }

    public void close() throws IOException {
    }

    private static final class SmsMessage implements TextMessage {
        String address;
        String text;

        SmsMessage(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return null;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
