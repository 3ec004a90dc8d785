package com.telsarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import v8.j_2;

/** Records the one reply to a method call made as the Dart side would make it. */
final class Reply implements j_2.d_2 {
    volatile boolean done;
    volatile Object value;
    volatile String errorCode;
    volatile boolean notImplemented;

    @Override
    public void a(Object value) {
        this.value = value;
        done = true;
    }

    @Override
    public void b(String code, String message, Object details) {
        errorCode = code;
        done = true;
    }

    @Override
    public void c() {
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
