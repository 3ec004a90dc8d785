/*
 * The "gcode_viewer" platform-view factory and the registry of live viewers in one class. As the
 * factory it builds a GcodeViewerPlugin per view and opens the method channel gcode_viewer_<viewId>
 * whose loadGcode call goes to that viewer. As the registry, reached through INSTANCE, it keeps the
 * viewers by viewId so that NativeBridge can find one by its native handle.
 */
package com.telsarix.app;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewerRegistry extends PlatformViewFactory {

    public static final ViewerRegistry INSTANCE = new ViewerRegistry(null);

    /** Shared by every instance; the viewers register from the main thread and are read from any. */
    private static final Map<Integer, GcodeViewerPlugin> viewers = new ConcurrentHashMap<>();

    public final BinaryMessenger messenger;

    public ViewerRegistry(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        GcodeViewerPlugin viewer = new GcodeViewerPlugin(context, viewId,
                args instanceof Map ? (Map) args : null);
        new MethodChannel(messenger, "gcode_viewer_" + viewId).setMethodCallHandler((call, result) -> {
            if (Intrinsics.areEqual(call.method, "loadGcode")) {
                viewer.loadGcode(call.argument("path"), result);
            } else {
                result.notImplemented();
            }
        });
        return viewer;
    }

    public final void register(int viewId, GcodeViewerPlugin viewer) {
        viewers.put(viewId, viewer);
    }

    public final void unregister(int viewId) {
        viewers.remove(viewId);
    }

    /** The registered viewer with this native handle, or null. */
    public final GcodeViewerPlugin find(long viewerPtr) {
        for (GcodeViewerPlugin viewer : viewers.values()) {
            if (viewer.getViewerPtr() == viewerPtr) return viewer;
        }
        return null;
    }

    public final void forEachViewer(Function1<GcodeViewerPlugin, Unit> action) {
        for (GcodeViewerPlugin viewer : viewers.values()) {
            action.invoke(viewer);
        }
    }
}
