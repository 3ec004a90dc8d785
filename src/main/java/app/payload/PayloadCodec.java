/*
 * Encodes text to its UTF-8 bytes through a static helper; the class cannot be instantiated.
 */
package app.payload;

import java.nio.charset.StandardCharsets;

public final class PayloadCodec {
    private PayloadCodec() {}

    /** The text's UTF-8 bytes. */
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
