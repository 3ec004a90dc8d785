/*
 * Stand-in for the Flutter engine (the Flutter engine is not here; no Dart code runs): its Dart
 * executor holds the binary messenger, beside the platform-views controller.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewsController;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;

    public FlutterEngine(Context context) {
        this.platformViewsController = new PlatformViewsController(context);
    }

    public final DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public final PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public static final class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public final BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
