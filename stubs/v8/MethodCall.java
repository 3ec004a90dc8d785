/*
 * Stand-in for Flutter's MethodCall (the Flutter engine is not here): the method name in field a
 * and its arguments, read by key with a(key).
 */
package v8;

import java.util.Map;

public final class MethodCall {
    public final String a;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there are no arguments; they must be a map. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
