/*
 * Hosts a native G-code viewer inside a GLSurfaceView, and each native call takes the handle that
 * arrives as viewerPtr in the creation params. Loading runs in three hops: a CPU parse on this
 * view's single daemon thread, a mesh commit on the GL thread through queueEvent, and a reply
 * posted to the main thread through mainHandler. The disposed flag is checked again at each hop,
 * so a view torn down mid-load answers DISPOSED instead of driving native code further. The atomic
 * disposed and hidden flags are shared by the main, parse and GL threads and gate every render
 * request. NativeBridge lets static callers reach a live viewer by its handle through
 * ViewerRegistry.
 */
package com.telsarix.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Each instance is registered in ViewerRegistry under its viewId when constructed and unregistered
 * in dispose().
 */
public final class GcodeViewerPlugin implements PlatformView {

    private static final String TAG = "GcodeViewerPlugin";

    /**
     * Static entry point to the viewers: thin wrappers over the native methods, plus helpers that
     * find the viewer registered for a handle; a zero handle returns early from those helpers.
     */
    public static final class NativeBridge {
        public NativeBridge() {}

        public final boolean isHuaweiDevice() {
            // Build fields may be null, so they are replaced with an empty string before being
            // matched against "huawei".
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
            String brand = Build.BRAND == null ? "" : Build.BRAND;
            return StringsKt.equals(manufacturer, "huawei", true) || StringsKt.equals(brand, "huawei", true);
        }

        public final boolean parseGcodeCpu(long viewerPtr, String path) {
            return nativeParseGcodeCpu(viewerPtr, path);
        }

        public final boolean commitPendingMesh(long viewerPtr) {
            return nativeCommitPendingMesh(viewerPtr);
        }

        public final void cancelPendingLoad(long viewerPtr) {
            nativeCancelPendingLoad(viewerPtr);
        }

        public final void releaseGlResources(long viewerPtr) {
            nativeReleaseGlResources(viewerPtr);
        }

        public final boolean needsContinuousRender(long viewerPtr) {
            return nativeNeedsContinuousRender(viewerPtr);
        }

        public final void setupGl(long viewerPtr) {
            nativeSetupGL(viewerPtr);
        }

        public final void setViewport(long viewerPtr, int width, int height) {
            nativeSetViewport(viewerPtr, width, height);
        }

        public final void renderFrame(long viewerPtr) {
            nativeRender(viewerPtr);
        }

        public final boolean releaseViewerGl(long viewerPtr) {
            // Returns true in every case, including a zero handle and an unknown viewer; the
            // release itself is queued on that viewer's GL thread and is not awaited.
            if (viewerPtr == 0L) return true;
            GcodeViewerPlugin viewer = ViewerRegistry.INSTANCE.find(viewerPtr);
            if (viewer != null) {
                viewer.releaseGl();
            }
            return true;
        }

        public final void requestViewerRender(long viewerPtr) {
            if (viewerPtr == 0L) return;
            GcodeViewerPlugin viewer = ViewerRegistry.INSTANCE.find(viewerPtr);
            if (viewer != null) {
                viewer.requestRender();
            }
        }

        public final boolean commitForViewer(long viewerPtr) {
            if (viewerPtr == 0L) return false;
            GcodeViewerPlugin viewer = ViewerRegistry.INSTANCE.find(viewerPtr);
            // Blocks the caller for up to one second; false for a zero handle, an unknown viewer,
            // a hidden or disposed viewer, a timeout, or a failed commit.
            return viewer != null && viewer.commitWithTimeout(1L);
        }

        public final void setViewerHidden(boolean hide) {
            // Applies the same hidden state to every registered viewer.
            ViewerRegistry.INSTANCE.forEachViewer(it -> {
                it.setHidden(hide);
                return Unit.INSTANCE;
            });
        }
    }

    public final Context appContext;
    public final int viewId;
    public final GLSurfaceView glView;
    public final Map creationParams;

    /**
     * Native handle; 0 when it is absent or not a Number, and then loading fails with NO_PTR and
     * the renderer and GL helpers do nothing.
     */
    public final long viewerPtr;
    /**
     * Set once in dispose() and never cleared; read from the main, parse and GL threads, hence atomic.
     */
    public final AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * True while the view is GONE and paused; it blocks drawing, render requests and
     * commitWithTimeout.
     */
    public final AtomicBoolean hidden = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread per view, so parses run in submission order; being a daemon, it does not keep the
     * process alive.
     */
    public final ExecutorService parseExecutor;

    static {
        try {
            // Runs once when the class is initialized; a failure is only logged, and later calls
            // to the native methods would then throw UnsatisfiedLinkError.
            System.loadLibrary("gcode_viewer");
            Log.d(TAG, "loadLibrary: SUCCESS - libgcode_viewer.so loaded");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "loadLibrary: ERROR - Failed to load libgcode_viewer.so", e);
        }
    }

    public static final NativeBridge nativeBridge = new NativeBridge();

    public GcodeViewerPlugin(Context context, int viewId, Map creationParams) {
        this.appContext = context;
        this.viewId = viewId;
        this.creationParams = creationParams;
        this.parseExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "gcode-parse-" + viewId);
            thread.setDaemon(true);
            return thread;
        });

        Log.d(TAG, "init: Initializing plugin, viewId=" + viewId);

        // Example: a map holding viewerPtr as an Integer or a Long 12345 gives 12345L, while a
        // null map, a missing key or a String value gives 0.
        Object rawPtr = creationParams == null ? null : creationParams.get("viewerPtr");
        Number ptr = rawPtr instanceof Number ? (Number) rawPtr : null;
        this.viewerPtr = (ptr != null) ? ptr.longValue() : 0L;
        Log.d(TAG, "init: Viewer pointer=" + this.viewerPtr);

        GLSurfaceView view = new GLSurfaceView(context);
        // Requests an OpenGL ES 3 context.
        view.setEGLContextClientVersion(3);
        view.setEGLConfigChooser(new MultisampleConfigChooser(4));
        view.setRenderer(new ViewerRenderer(this.viewerPtr));
        // Frames are drawn only on requestRender; onDrawFrame asks for the next frame only while
        // native code wants continuous rendering.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Asks to keep the EGL context across onPause, which setHidden calls each time it hides
        // the view.
        view.setPreserveEGLContextOnPause(true);

        if (nativeBridge.isHuaweiDevice()) {
            // On Huawei devices the surface is explicitly kept out of the top and media-overlay Z
            // layers.
            view.setZOrderOnTop(false);
            view.setZOrderMediaOverlay(false);
        }
        this.glView = view;
        // Registration comes after glView is assigned, so a viewer found through NativeBridge
        // always has its view.
        ViewerRegistry.INSTANCE.register(viewId, this);

        Log.d(TAG, "init: SUCCESS - Plugin initialized");
    }

    /**
     * Runs on the GL thread and reads the enclosing viewer's disposed and hidden flags and its
     * glView.
     */
    public final class ViewerRenderer implements GLSurfaceView.Renderer {

        public final long viewerPtr;
        public int frameCount;

        public ViewerRenderer(long viewerPtr) {
            this.viewerPtr = viewerPtr;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreated: OpenGL context created, viewerPtr=" + viewerPtr);
            if (viewerPtr != 0L && !disposed.get()) {
                // GL setup has to come before the commit, which then installs any mesh that a
                // parse left pending before this surface existed.
                nativeBridge.setupGl(viewerPtr);
                nativeBridge.commitPendingMesh(viewerPtr);
                Log.d(TAG, "onSurfaceCreated: OpenGL state initialized");
                if (!hidden.get()) glView.requestRender();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d(TAG, "onSurfaceChanged: width=" + width + ", height=" + height
                + ", viewerPtr=" + viewerPtr);
            // A zero-sized surface is not passed to native code.
            if (viewerPtr != 0L && !disposed.get() && width > 0 && height > 0) {
                nativeBridge.setViewport(viewerPtr, width, height);
                if (!hidden.get()) glView.requestRender();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // A hidden view skips drawing completely; setHidden schedules fresh frames when it is
            // shown again.
            if (disposed.get() || hidden.get() || viewerPtr == 0L) return;
            nativeBridge.renderFrame(viewerPtr);
            // The render loop continues only while native code reports it needs frames; otherwise
            // it stops until the next request.
            if (nativeBridge.needsContinuousRender(viewerPtr)) {
                glView.requestRender();
            }
            frameCount++;
            // Only the first five frames are logged.
            if (frameCount <= 5) {
                Log.d(TAG, "onDrawFrame: Frame " + frameCount
                    + ", viewerPtr=" + viewerPtr);
            }
        }
    }

    public final long getViewerPtr() {
        return viewerPtr;
    }

    public final void setHidden(boolean hide) {
        if (disposed.get()) return;
        // getAndSet returns the previous state, so resume and re-render happen only on a real
        // hidden-to-visible change; showing a view that is already visible only lays it out again.
        boolean currentlyHidden = hidden.getAndSet(hide);
        if (hide) {
            glView.setVisibility(View.GONE);
            // Pausing stops the GL thread while the view is hidden.
            glView.onPause();
        } else {
            glView.setVisibility(View.VISIBLE);
            glView.requestLayout();
            glView.invalidate();
            if (currentlyHidden) {
                glView.onResume();
                scheduleRender();
                // Two more commit-and-redraw passes run at 64 ms and 200 ms; each checks the flags
                // again when it runs.
                mainHandler.postDelayed(this::scheduleRender, 64);
                mainHandler.postDelayed(this::scheduleRender, 200);
            }
        }
    }

    // Commits any pending mesh on the GL thread, then redraws.
    public final void scheduleRender() {
        if (!disposed.get() && !hidden.get()) {
            glView.queueEvent(() -> {
                // The flags are checked again on the GL thread because they can change between
                // queuing and running.
                if (!disposed.get() && !hidden.get()) {
                    if (viewerPtr != 0L) {
                        nativeBridge.commitPendingMesh(viewerPtr);
                        glView.requestRender();
                    }
                }
            });
        }
    }

    public final void requestRender() {
        if (!disposed.get() && !hidden.get()) {
            glView.requestRender();
        }
    }

    /**
     * Each path ends in one reply: true on success, or the error code NO_PTR, DISPOSED, PARSE or
     * COMMIT. The two early errors reply on the caller's thread and every later reply is posted to
     * the main thread.
     */
    public final void loadGcode(String path, MethodChannel.Result result) {
        if (viewerPtr == 0L) {
            result.error("NO_PTR", "viewer pointer is 0", null);
            return;
        }
        if (disposed.get()) {
            result.error("DISPOSED", "PlatformView already disposed", null);
            return;
        }
        parseExecutor.execute(() -> {
            if (disposed.get()) {
                mainHandler.post(() -> result.error("DISPOSED", "PlatformView disposed during parse", null));
                return;
            }
            // Runs on the parse thread; a false result is reported as DISPOSED or PARSE depending
            // on whether disposed is set when the reply runs.
            final boolean parsed = nativeBridge.parseGcodeCpu(viewerPtr, path);
            if (!parsed) {
                mainHandler.post(() -> {
                    if (disposed.get()) {
                        result.error("DISPOSED", "PlatformView disposed after parse", null);
                    } else {
                        result.error("PARSE", "CPU parse failed or cancelled", null);
                    }
                });
                return;
            }
            if (disposed.get()) {
                mainHandler.post(() -> result.error("DISPOSED", "PlatformView disposed before commit", null));
                return;
            }
            // The commit runs on the GL thread, and a render is requested even when the commit
            // fails.
            glView.queueEvent(() -> {
                if (disposed.get()) {
                    mainHandler.post(() -> result.error("DISPOSED", "PlatformView disposed on GL thread", null));
                    return;
                }
                final boolean ok = nativeBridge.commitPendingMesh(viewerPtr);
                glView.requestRender();
                mainHandler.post(() -> {
                    if (ok) result.success(true);
                    else result.error("COMMIT", "GL commit failed", null);
                });
            });
        });
    }

    public final void releaseGl() {
        if (viewerPtr == 0L) return;
        // Queued on the GL thread and not awaited; an exception from the native release is logged,
        // not propagated.
        glView.queueEvent(() -> {
            try {
                nativeBridge.releaseGlResources(viewerPtr);
            } catch (Exception e) {
                Log.e(TAG, "releaseGlAsync: failed", e);
            }
        });
    }

    /**
     * Example: with timeoutSeconds 1 and a GL thread that has not finished the commit within a
     * second, false is returned, though the queued commit may still run later.
     */
    public final boolean commitWithTimeout(long timeoutSeconds) {
        if (viewerPtr == 0L || disposed.get() || hidden.get()) return false;
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean committed = new AtomicBoolean(false);
        glView.queueEvent(() -> {
            try {
                committed.set(nativeBridge.commitPendingMesh(viewerPtr));
            } finally {
                // The finally opens the latch even if the native commit throws, so the waiter does
                // not sit out the whole timeout.
                latch.countDown();
            }
        });
        try {
            if (!latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            // The interruption propagates to the caller unchecked.
            throw sneakyThrow(e);
        }
        // A render is requested only after the commit has finished within the timeout.
        glView.requestRender();
        return committed.get();
    }

    /**
     * The unchecked cast lets a checked exception leave a method that declares none, and the
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public View getView() {
        return glView;
    }

    /**
     * Sets disposed first so that parse, GL and main-thread callbacks running later bail out, then
     * pauses rendering, cancels native loading, queues the GL release and shuts down the parse
     * executor, whose queued loads still run and reply DISPOSED.
     */
    @Override
    public void dispose() {
        Log.d(TAG, "dispose: Disposing plugin");
        disposed.set(true);
        ViewerRegistry.INSTANCE.unregister(viewId);
        glView.onPause();
        if (viewerPtr != 0L) {
            nativeBridge.cancelPendingLoad(viewerPtr);
            releaseGl();
        }
        parseExecutor.shutdown();
    }

    /**
     * Native entry points bound from libgcode_viewer; each takes the viewer handle.
     */
    public static final native boolean nativeParseGcodeCpu(long viewerPtr, String path);
    public static final native boolean nativeCommitPendingMesh(long viewerPtr);
    public static final native void nativeCancelPendingLoad(long viewerPtr);
    private static final native void nativeSetupGL(long viewerPtr);
    private static final native void nativeSetViewport(long viewerPtr, int width, int height);
    private static final native void nativeRender(long viewerPtr);
    public static final native void nativeReleaseGlResources(long viewerPtr);
    public static final native boolean nativeNeedsContinuousRender(long viewerPtr);
}
