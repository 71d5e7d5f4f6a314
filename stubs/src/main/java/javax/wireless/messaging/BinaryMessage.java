package javax.wireless.messaging;

/** Stand-in for the Wireless Messaging API (JSR-120): a binary message. */
public interface BinaryMessage extends Message {
    byte[] getPayloadData();

    void setPayloadData(byte[] data);
}
