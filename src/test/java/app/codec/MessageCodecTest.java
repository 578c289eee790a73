/*
 * Checks that MessageCodec.decodeMessage reads a type-1 message whose body is itself an encoded
 * message, and returns that inner message.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import message.BytesMessage;
import org.junit.Test;

public class MessageCodecTest {

    @Test
    public void decodesWrappedMessage() throws IOException {
        byte[] data = {1, 0, 0, 0, 7, /* inner: */ 1, 0, 0, 0, 2, 'h', 'i'};
        BytesMessage m = (BytesMessage) MessageCodec.decodeMessage(data);
        assertArrayEquals(new byte[]{'h', 'i'}, m.getPayload());
    }

    @Test
    public void refusesUnknownTypeAndCutShortData() {
        // Cases in order: inner type 9, inner length 3 with 2 bytes, outer length 8 with 7 bytes,
        // too short for a length, and empty.
        byte[][] bad = {
                {1, 0, 0, 0, 7, /* inner: */ 9, 0, 0, 0, 2, 'h', 'i'},
                {1, 0, 0, 0, 7, /* inner: */ 1, 0, 0, 0, 3, 'h', 'i'},
                {1, 0, 0, 0, 8, 1, 0, 0, 0, 2, 'h', 'i'},
                {1, 0, 0},
                {},
        };
        for (byte[] data : bad) {
            assertThrows(IOException.class, () -> MessageCodec.decodeMessage(data));
        }
    }
}
