package javax.wireless.messaging;

/** Stand-in for the Wireless Messaging API (JSR-120): a text message. */
public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
