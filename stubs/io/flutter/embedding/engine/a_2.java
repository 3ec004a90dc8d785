/*
 * Stand-in for the Flutter engine (the Flutter engine is not here; no Dart code runs): l() is its
 * Dart executor, whose j() is the binary messenger, and r() its platform-views controller.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.platform.PlatformViewsController;

import v8.BinaryMessenger;

public class a_2 {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;

    public a_2(Context context) {
        this.platformViewsController = new PlatformViewsController(context);
    }

    public final DartExecutor l() {
        return dartExecutor;
    }

    public final PlatformViewsController r() {
        return platformViewsController;
    }

    public static final class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public final BinaryMessenger j() {
            return messenger;
        }
    }
}
