package com.telsarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/** Records the one reply to a method call made as the Dart side would make it. */
final class Reply implements MethodChannel.Result {
    volatile boolean done;
    volatile Object value;
    volatile String errorCode;
    volatile boolean notImplemented;

    @Override
    public void success(Object value) {
        this.value = value;
        done = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        done = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        done = true;
    }

    /** Runs the main looper until the reply arrives, as replies posted from other threads land there. */
    Reply await() throws InterruptedException {
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done) Thread.sleep(10);
        }
        if (!done) throw new AssertionError("no reply");
        return this;
    }
}
