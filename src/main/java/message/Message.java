package message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A message on the wire: one type byte, a 4-byte big-endian body length, then the body.
 */
public abstract class Message {

    static final int TYPE_BYTES = 1;

    /**
     * An unknown type, or data that ends before the body does, throws IOException.
     */
    public static Message fromBytes(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int type = in.readUnsignedByte();
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new EOFException("Message body cut short. length=" + length + ", available=" + in.available());
        }
        byte[] body = new byte[length];
        in.readFully(body);
        if (type == TYPE_BYTES) {
            return new BytesMessage(body);
        }
        throw new IOException("Unknown message type. type=" + type);
    }
}
