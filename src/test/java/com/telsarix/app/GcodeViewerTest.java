/*
 * Robolectric tests for the G-code viewers. Each test launches MainActivity and writes a small
 * G-code file to a temporary folder. It then creates gcode_viewer platform views through the
 * engine's controller and drives them the way the Dart side would: loadGcode on the per-view
 * channel, disposal by id, and the plugin's NativeBridge calls by native handle. The assertions
 * pin the reply values and error codes the viewers give in each case.
 */
package com.telsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewsController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcodeViewerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PlatformViewsController views;
    private BinaryMessenger messenger;
    private String gcode;
    /**
     * The plugin's static bridge, used for every viewer; the calls pick their viewer by handle.
     */
    private final GcodeViewerPlugin.NativeBridge bridge = GcodeViewerPlugin.nativeBridge;

    @Before
    public void launch() throws Exception {
        // setup() runs onCreate, which makes the engine and passes it to configureFlutterEngine;
        // the tests rely on that registering the gcode_viewer factory, because create throws for
        // an unknown view type.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        views = activity.getFlutterEngine().getPlatformViewsController();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        File file = folder.newFile("part.gcode");
        // A comment line and three moves, enough for a parse to succeed.
        Files.writeString(file.toPath(), "; part\nG28\nG0 X10 Y10\nG1 X20 Y10 E1.5\n");
        gcode = file.getPath();
    }

    /**
     * Calls loadGcode as Dart would, then waits on the main looper for the reply, because a parse
     * may answer from another thread.
     */
    private Reply load(int viewId, String path) throws InterruptedException {
        Reply reply = new Reply();
        messenger.invoke("gcode_viewer_" + viewId, "loadGcode", Map.of("path", path), reply);
        return reply.await();
    }

    @Test
    public void loadGcodeRepliesTrueOrItsErrorCode() throws Exception {
        // View 1 gets native handle 101; view 2 gets no viewerPtr at all, which is the case that
        // yields NO_PTR.
        views.create("gcode_viewer", 1, Map.of("viewerPtr", 101L));
        views.create("gcode_viewer", 2, Map.of());
        assertEquals(true, load(1, gcode).value);
        // A path that does not exist fails in the parse and replies PARSE rather than throwing.
        assertEquals("PARSE", load(1, gcode + ".missing").errorCode);
        assertEquals("NO_PTR", load(2, gcode).errorCode);

        // Disposal keeps the channel handler in place: the later load replies DISPOSED, not
        // not-implemented.
        views.dispose(1);
        views.dispose(2);
        assertEquals("DISPOSED", load(1, gcode).errorCode);
        // Disposing the viewer also removes it from the shared registry, so its handle no longer
        // resolves.
        assertNull(ViewerRegistry.INSTANCE.find(101L));
    }

    @Test
    public void loadsQueuedBehindAParseReplyDisposedAfterDispose() throws Exception {
        GcodeViewerPlugin viewer = (GcodeViewerPlugin) views.create("gcode_viewer", 7, Map.of("viewerPtr", 107L));
        CountDownLatch parsing = new CountDownLatch(1);
        // Occupies the parse executor with a task that waits on the latch, so both loads below
        // queue behind it.
        viewer.parseExecutor.execute(() -> {
            try {
                parsing.await();
            } catch (InterruptedException ignored) {
            }
        });
        Reply first = new Reply();
        Reply second = new Reply();
        messenger.invoke("gcode_viewer_7", "loadGcode", Map.of("path", gcode), first);
        messenger.invoke("gcode_viewer_7", "loadGcode", Map.of("path", gcode), second);
        // The viewer is disposed while both loads are still queued, and only then is the executor
        // let go.
        views.dispose(7);
        parsing.countDown();
        assertEquals("DISPOSED", first.await().errorCode);
        assertEquals("DISPOSED", second.await().errorCode);
    }

    @Test
    public void nativeBridgeReachesViewersByHandle() throws Exception {
        // viewerPtr is an Integer here, not a Long, yet find(103L) still matches it.
        GcodeViewerPlugin viewer = (GcodeViewerPlugin) views.create("gcode_viewer", 3, Map.of("viewerPtr", 103));
        GcodeViewerPlugin other = (GcodeViewerPlugin) views.create("gcode_viewer", 4, Map.of("viewerPtr", 104));
        assertSame(viewer, ViewerRegistry.INSTANCE.find(103L));

        // Hiding is global: it reaches every registered viewer, not only the handle in use.
        bridge.setViewerHidden(true);
        assertEquals(View.GONE, viewer.getView().getVisibility());
        assertEquals(View.GONE, other.getView().getVisibility());
        // While hidden, a parse still succeeds, but the commit reports false.
        assertTrue(bridge.parseGcodeCpu(103L, gcode));
        assertFalse(bridge.commitForViewer(103L));

        bridge.setViewerHidden(false);
        assertEquals(View.VISIBLE, viewer.getView().getVisibility());
        assertEquals(View.VISIBLE, other.getView().getVisibility());
        // Showing it again queued a commit of the pending mesh on the GL thread, ahead of this one.
        assertFalse(bridge.commitForViewer(103L));
        // After the render request, a fresh parse leaves a mesh that this commit then applies, so
        // it returns true.
        bridge.requestViewerRender(103L);
        assertTrue(bridge.parseGcodeCpu(103L, gcode));
        assertTrue(bridge.commitForViewer(103L));
        // Handle 0 and a handle with no viewer both commit nothing.
        assertFalse(bridge.commitForViewer(0L));
        assertFalse(bridge.commitForViewer(999L));
        assertTrue(bridge.releaseViewerGl(103L));
        // Releasing GL reports true even for a handle with no viewer.
        assertTrue(bridge.releaseViewerGl(999L));

        views.dispose(3);
        views.dispose(4);
        assertNull(ViewerRegistry.INSTANCE.find(103L));
    }

    @Test
    public void rendererCommitsAMeshParsedBeforeTheSurfaceExisted() {
        GcodeViewerPlugin viewer = (GcodeViewerPlugin) views.create("gcode_viewer", 6, Map.of("viewerPtr", 106L));
        assertTrue(bridge.parseGcodeCpu(106L, gcode));
        // An inner-class renderer, built straight from the viewer; onSurfaceCreated with null GL
        // and config commits the mesh parsed earlier, so nothing is left pending afterwards.
        viewer.new ViewerRenderer(106L).onSurfaceCreated(null, null);
        assertFalse(bridge.commitPendingMesh(106L));
        views.dispose(6);
    }

    @Test
    public void otherViewerMethodsReplyNotImplemented() {
        views.create("gcode_viewer", 5, Map.of("viewerPtr", 105L));
        Reply reply = new Reply();
        // Any method other than loadGcode reaches the handler's else branch and replies not
        // implemented.
        messenger.invoke("gcode_viewer_5", "render", null, reply);
        assertTrue(reply.notImplemented);
        views.dispose(5);
    }
}
