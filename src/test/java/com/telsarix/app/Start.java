/*
 * Starts the app: launches MainActivity under Robolectric, the app's Android host, with
 * android.util.Log routed to stdout, and prints what the engine registered. Run with
 * mvn -q test -Dtest=Start.
 */
package com.telsarix.app;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        System.out.println("Method channels: "
                + engine.getDartExecutor().getBinaryMessenger().channels());
        System.out.println("Platform view types: "
                + engine.getPlatformViewsController().getRegistry().viewTypes());
    }
}
