package message;

/**
 * A message whose body is plain bytes, such as another encoded message.
 */
public class BytesMessage extends Message {
    private final byte[] payload;

    BytesMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
