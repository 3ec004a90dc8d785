/*
 * Stand-in for Flutter's PlatformView (the Flutter engine is not here): the native view Flutter
 * embeds, and dispose() to dispose of it.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
