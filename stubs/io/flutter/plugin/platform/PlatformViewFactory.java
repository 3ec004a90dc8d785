/*
 * Stand-in for Flutter's PlatformViewFactory (the Flutter engine is not here): makes the platform
 * view of one view type from its id and creation params.
 */
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
