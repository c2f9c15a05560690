/*
 * Stand-in for a phone's SMS service: the MicroEmulator connection for "sms://" addresses
 * (Connector.open(name) looks up org.microemu.cldc.<protocol>.Connection and calls open(name)).
 * It takes the message on this machine: send() logs its address and text to System.out and keeps
 * them in lastAddress/lastText for tests. Only the members the game's SmsSender calls.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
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
        return new SmsMessage(name);
    }

    public void send(Message message) throws IOException {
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

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
