package app.payload;

public final class EmptyPayloadSecond extends BytePayloadBase {
    public EmptyPayloadSecond(byte[] payload) {
        super(payload);
    }

    @Override
    public final byte[] getEmptyPayload() {
        return PayloadCodec.encode("");
    }
}
