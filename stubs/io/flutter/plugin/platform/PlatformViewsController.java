/*
 * Stand-in for Flutter's platform-views controller (the Flutter engine is not here). getRegistry()
 * is the registry of factories by view type; create and dispose play the Dart side, which asks for a
 * view of a registered type and later disposes of it by id.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlatformViewsController {
    private final Context context;
    private final Registry registry = new Registry();
    private final Map<Integer, PlatformView> views = new ConcurrentHashMap<>();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public final Registry getRegistry() {
        return registry;
    }

    public final PlatformView create(String viewType, int viewId, Object creationParams) {
        PlatformViewFactory factory = registry.factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No platform view factory for " + viewType);
        }
        if (views.containsKey(viewId)) {
            throw new IllegalStateException("Platform view id " + viewId + " is in use");
        }
        PlatformView view = factory.create(context, viewId, creationParams);
        views.put(viewId, view);
        return view;
    }

    public final void dispose(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) view.dispose();
    }

    public static final class Registry {
        final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

        /** False when the view type already has a factory. */
        public final boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
            return factories.putIfAbsent(viewType, factory) == null;
        }

        public final Iterable<String> viewTypes() {
            return factories.keySet();
        }
    }
}
