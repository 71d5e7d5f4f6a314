package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

import stubs.MessageStore;

/**
 * Stand-in for the phone's SMS service, which the host lacks: the sms:// scheme of Connector.
 * sms://:<port> receives on this machine's message store, sms://<number>[:<port>] sends to it
 * (see stubs.MessageStore).
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    private static final String SCHEME = "sms://";

    /** The number sent to; null on a receiving connection. */
    private String number;
    private String port;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        Connection connection = new Connection();
        String[] address = parse(name);
        connection.number = address[0];
        connection.port = address[1];
        if (connection.number == null && connection.port == null) {
            throw new IllegalArgumentException("no number and no port: " + name);
        }
        return connection;
    }

    /** Splits sms://[number][:port] into number and port, each null where absent. */
    static String[] parse(String address) {
        if (address == null || !address.startsWith(SCHEME)) {
            throw new IllegalArgumentException("not an sms address: " + address);
        }
        String rest = address.substring(SCHEME.length());
        int colon = rest.indexOf(':');
        String number = colon < 0 ? rest : rest.substring(0, colon);
        String port = colon < 0 ? null : rest.substring(colon + 1);
        if (!(number.length() == 0 || (number.startsWith("+") ? digits(number.substring(1)) : digits(number)))
                || (port != null && !digits(port))) {
            throw new IllegalArgumentException("malformed sms address: " + address);
        }
        return new String[] {number.length() == 0 ? null : number, port};
    }

    private static boolean digits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return text.length() > 0;
    }

    public Message newMessage(String type) {
        String address = number == null ? null : SCHEME + number + (port == null ? "" : ":" + port);
        if (TEXT_MESSAGE.equals(type)) {
            return new Text(address, null);
        } else if (BINARY_MESSAGE.equals(type)) {
            return new Binary(address, null);
        }
        throw new IllegalArgumentException("no message type " + type);
    }

    public void send(Message message) throws IOException {
        // A null message gives IllegalArgumentException here, where JSR-120 specifies
        // NullPointerException.
        if (message == null || message.getAddress() == null) {
            throw new IllegalArgumentException("a message needs an address");
        }
        String[] address = parse(message.getAddress());
        if (address[0] == null) {
            throw new IllegalArgumentException("no number to send to: " + message.getAddress());
        }
        String sender = SCHEME + MessageStore.phoneNumber();
        if (message instanceof TextMessage) {
            String text = ((TextMessage) message).getPayloadText();
            MessageStore.put(address[1], TEXT_MESSAGE, sender, text == null ? null : text.getBytes("UTF-8"));
        } else {
            MessageStore.put(address[1], BINARY_MESSAGE, sender, ((BinaryMessage) message).getPayloadData());
        }
    }

    public Message receive() throws IOException {
        if (number != null) {
            throw new IOException("not a receiving connection: " + SCHEME + number);
        }
        Object[] message = MessageStore.take(port);
        byte[] payload = (byte[]) message[2];
        if (TEXT_MESSAGE.equals(message[0])) {
            return new Text((String) message[1], payload == null ? null : new String(payload, "UTF-8"));
        }
        return new Binary((String) message[1], payload);
    }

    /**
     * Nothing is released or marked closed, so send and receive keep working afterwards, unlike
     * JSR-120, where calls on a closed MessageConnection throw IOException.
     */
    public void close() {
    }

    private static class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    private static class Binary implements BinaryMessage {
        private final String address;
        private byte[] data;

        Binary(String address, byte[] data) {
            this.address = address;
            this.data = data;
        }

        public String getAddress() {
            return address;
        }

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
