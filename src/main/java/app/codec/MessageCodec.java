package app.codec;

import message.BytesMessage;
import message.Message;

import java.io.IOException;

public class MessageCodec {
    // Parses the outer message, then parses the bytes it wraps.
    public static Message decodeMessage(byte[] data) throws IOException {
        // Outer message must be a BytesMessage, else ClassCastException is thrown.
        return Message.fromBytes(((BytesMessage) Message.fromBytes(data)).getPayload());
    }
}
