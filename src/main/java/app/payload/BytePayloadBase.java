/*
 * Base for payloads held as a byte array, with a subclass-defined empty payload.
 */
package app.payload;

public abstract class BytePayloadBase {
    public final byte[] payload;

    public BytePayloadBase(byte[] payload) {
        this.payload = payload;
    }

    public abstract byte[] getEmptyPayload();
}
