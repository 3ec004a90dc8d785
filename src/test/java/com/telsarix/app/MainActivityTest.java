/*
 * Robolectric tests for MainActivity. They cover the Play Services log line and the screen-size
 * orientation rule from onCreate. They also check the keep-alive channel starting and stopping the
 * foreground service with its notification text. The app-update channel's openUrl must send Play
 * Store links to the store app, send other links to a browser, and reply false for blank or
 * unopenable URLs. The proxy channel must read the system https proxy properties.
 */
package com.telsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private BinaryMessenger messenger;
    private ShadowApplication app;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The shadow application records the services and activities started or stopped, which the
        // tests read back in order.
        app = shadowOf((Application) activity.getApplicationContext());
    }

    /**
     * The proxy properties are JVM-wide, so each test clears them; otherwise a value set in one
     * test would leak into the next.
     */
    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Returns without waiting, so these assertions rely on the handlers replying before invoke
     * returns.
     */
    private Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invoke(channel, method, arguments, reply);
        return reply;
    }

    @Test
    public void onCreateLogsPlayServicesAndKeepsSmallScreensPortrait() {
        // The first line logged under the AppAnalytics tag is the Play Services availability
        // check.
        assertTrue(ShadowLog.getLogsForTag("AppAnalytics").get(0).msg
                .startsWith("Play Services availability=9 "));
        // Default qualifiers give a phone-sized screen, so the activity locks it to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreensMayRotate() {
        // With a smallest width of 600dp the orientation stays unspecified, so the screen may
        // rotate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    /**
     * Robolectric only records a started service, so the recorded intent is fed into a built
     * service; startCommand(0, 1) runs onStartCommand, and the foreground notification it posted
     * is returned.
     */
    private Notification startKeepAlive(Map<String, String> arguments) {
        assertTrue(call(activity.keepAliveChannel, "start", arguments).done);
        Intent started = app.getNextStartedService();
        ConnectionKeepAliveService service = Robolectric
                .buildService(ConnectionKeepAliveService.class, started).create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void keepAliveStartsForegroundServiceAndStopsIt() {
        Notification shown = startKeepAlive(Map.of("title", "Printer A", "text", "Printing"));
        assertEquals("Printer A", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Printing", shown.extras.getString(Notification.EXTRA_TEXT));

        // The service falls back to its defaults only for absent extras, so a title of spaces must
        // be dropped before the intent is sent.
        shown = startKeepAlive(Map.of("title", "  "));
        assertEquals(ConnectionKeepAliveService.DEFAULT_TITLE, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ConnectionKeepAliveService.DEFAULT_TEXT, shown.extras.getString(Notification.EXTRA_TEXT));

        // stop must stop the keep-alive service by its component.
        call(activity.keepAliveChannel, "stop", null);
        assertEquals(ConnectionKeepAliveService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void openUrlSendsStoreLinksToTheStoreAndOthersToABrowser() {
        assertEquals(true, call(activity.appUpdateChannel, "openUrl",
                Map.of("url", " https://play.google.com/store/apps/details?id=com.example ")).value);
        Intent market = app.getNextStartedActivity();
        assertEquals("market://details?id=com.example", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // An id of %20 is a blank id once decoded, so the original https URL goes to a browsable
        // VIEW intent instead.
        assertEquals(true, call(activity.appUpdateChannel, "openUrl",
                Map.of("url", "https://play.google.com/store/apps/details?id=%20")).value);
        Intent browser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://play.google.com/store/apps/details?id=%20", browser.getDataString());

        // A blank URL replies false and starts nothing.
        assertEquals(false, call(activity.appUpdateChannel, "openUrl", Map.of("url", "   ")).value);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void openUrlRepliesFalseWhenNothingCanOpenIt() {
        // With activity checking on, starting an intent that nothing resolves fails, and openUrl
        // reports false rather than throwing.
        app.checkActivities(true);
        assertEquals(false, call(activity.appUpdateChannel, "openUrl",
                Map.of("url", "https://play.google.com/store/apps/details?id=com.example")).value);
    }

    @Test
    public void getProxyRepliesTheHttpProxyOrNull() {
        // With no https proxy properties set, the reply is null.
        assertNull(call(activity.systemProxyChannel, "getProxy", null).value);
        System.setProperty("https.proxyHost", "proxy.test");
        System.setProperty("https.proxyPort", "3128");
        // The port property is the string "3128", yet it comes back as the integer 3128.
        assertEquals(Map.of("host", "proxy.test", "port", 3128),
                call(activity.systemProxyChannel, "getProxy", null).value);
    }

    @Test
    public void otherMethodsReplyNotImplemented() {
        // Each channel answers methods it does not handle with not implemented.
        assertTrue(call(activity.keepAliveChannel, "pause", null).notImplemented);
        assertTrue(call(activity.appUpdateChannel, "getVersion", null).notImplemented);
        assertTrue(call(activity.systemProxyChannel, "setProxy", null).notImplemented);
    }
}
