package app.payload;

public final class EmptyPayloadFirst extends BytePayloadBase {
    public EmptyPayloadFirst(byte[] payload) {
        super(payload);
    }

    @Override
    public final byte[] getEmptyPayload() {
        return PayloadCodec.encode("");
    }
}
