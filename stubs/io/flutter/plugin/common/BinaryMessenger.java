/*
 * Stand-in for Flutter's binary messenger (the Flutter engine is not here). Method calls travel as
 * objects, not encoded bytes: invoke plays the Dart side and hands a call to the handler set on
 * that channel name, and the handler's reply goes straight to the given result.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    final void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A channel with no handler replies not implemented, as Flutter does. */
    public final void invoke(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public final Set<String> channels() {
        return handlers.keySet();
    }
}
