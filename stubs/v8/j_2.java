/*
 * Stand-in for Flutter's MethodChannel (the Flutter engine is not here): a named channel on a
 * messenger, with its handler type c_2 and its result type d_2.
 */
package v8;

public final class j_2 {
    public final BinaryMessenger messenger;
    public final String name;

    public j_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler for calls on this channel; null removes it. */
    public final void e(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    public interface c_2 {
        void a(MethodCall call, d_2 result);
    }

    /** One reply per call: a success, b error, c not implemented. */
    public interface d_2 {
        void a(Object value);

        void b(String code, String message, Object details);

        void c();
    }
}
