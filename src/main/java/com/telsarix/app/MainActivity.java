/*
 * Flutter host activity that, in configureFlutterEngine, wires three method channels: starting or stopping
 * ConnectionKeepAliveService, opening an update URL outside the app, and reporting the system HTTP
 * proxy. It also hands a ViewerRegistry built from the engine to the engine under the name
 * gcode_viewer. On creation it adjusts the system bars, limits small screens to portrait, sets
 * legacy bar flags below API 29 and logs Play Services availability.
 */
package com.telsarix.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterFragmentActivity {
    /**
     * Method-channel names; a caller must use the identical string to reach each handler.
     */
    public final String keepAliveChannel = "telsarix_app/connection_keep_alive";
    public final String systemProxyChannel = "com.telsarix.app/system_proxy";
    public final String appUpdateChannel = "com.telsarix.app/app_update";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();

        // The start method forwards title and text as extras and replies null; stop stops the
        // service; any other method gets result.notImplemented().
        new MethodChannel(messenger, keepAliveChannel).setMethodCallHandler((call, result) -> {
            if (Intrinsics.areEqual(call.method, "start")) {
                Intent intent = new Intent(this, ConnectionKeepAliveService.class);
                String title = call.argument("title");
                String text = call.argument("text");
                // An extra is added only for a non-null value that is not blank.
                if (title != null && !StringsKt.isBlank(title)) intent.putExtra("title", title);
                if (text != null && !StringsKt.isBlank(text)) intent.putExtra("text", text);
                ContextCompat.startForegroundService(this, intent);
                result.success(null);
                return;
            }
            if (Intrinsics.areEqual(call.method, "stop")) {
                stopService(new Intent(this, ConnectionKeepAliveService.class));
                result.success(null);
                return;
            }
            result.notImplemented();
        });

        // Opens an app update URL outside the app.
        new MethodChannel(messenger, appUpdateChannel).setMethodCallHandler((call, result) -> {
            // Only openUrl is handled; the reply is whether an activity could be started.
            if (!Intrinsics.areEqual(call.method, "openUrl")) {
                result.notImplemented();
                return;
            }
            String urlString = call.argument("url");
            String trimmedUrl = (urlString == null ? null : StringsKt.trim(urlString).toString());
            String resolvedUrl = (trimmedUrl == null ? "" : trimmedUrl);
            // A missing url, or one that trims to an empty string, replies false without
            // starting anything.
            if (resolvedUrl.length() == 0) {
                result.success(false);
                return;
            }
            result.success(openExternalUrl(resolvedUrl));
        });

        new MethodChannel(messenger, systemProxyChannel).setMethodCallHandler((call, result) -> {
            if (!Intrinsics.areEqual(call.method, "getProxy")) {
                result.notImplemented();
                return;
            }

            // Asks the default ProxySelector which proxies apply to an https URI; select only
            // consults the configuration and opens no connection.
            ProxySelector selector = ProxySelector.getDefault();
            URI probe = URI.create("https://system-proxy-detection.invalid");
            List<Proxy> proxies = selector == null ? null : selector.select(probe);
            Proxy httpProxy = null;
            if (proxies != null) {
                // Takes the first HTTP-type proxy and skips DIRECT and SOCKS entries.
                for (Proxy candidate : proxies) {
                    if (candidate.type() == Proxy.Type.HTTP) {
                        httpProxy = candidate;
                        break;
                    }
                }
            }

            SocketAddress address = httpProxy == null ? null : httpProxy.address();
            InetSocketAddress inetAddress = address instanceof InetSocketAddress ? (InetSocketAddress) address : null;
            // No HTTP proxy, an address that is not an InetSocketAddress, or a port of 0 or less
            // replies null.
            if (inetAddress == null || inetAddress.getPort() <= 0) {
                result.success(null);
                return;
            }

            // Otherwise the reply is a map with the keys host and port.
            result.success(MapsKt.mapOf(
                    TuplesKt.to("host", inetAddress.getHostString()),
                    TuplesKt.to("port", inetAddress.getPort())
            ));
        });

        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(
                "gcode_viewer",
                new ViewerRegistry(messenger)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);

        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
        // On API 29 and above the system is told not to enforce contrast behind the status and
        // navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // The orientation is requested before super.onCreate.
        applyOrientationPolicy();
        super.onCreate(savedInstanceState);
        // Below API 29 bar colors and light-bar flags are set directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            applyLegacySystemUi();
        }

        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Log.i("AppAnalytics",
                "Play Services availability=" + playServicesStatus
                        + " (0=SUCCESS, 1=MISSING, 2=UPDATING, 3=DISABLED, 9=INVALID)");
        // Per the legend in the log, any status other than 0 means Play Services is not ready, and
        // a warning is logged that analytics cannot report.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            Log.w("AppAnalytics",
                    "Firebase Analytics 在没有 Google Play 服务的设备上无法上报");
        }
    }

    /**
     * Sets the colors and flags now, then again in a runnable posted to the decor view, so they
     * are applied once more after the work already queued.
     */
    public final void applyLegacySystemUi() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        getWindow().getDecorView().post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        });
    }

    public final void applyOrientationPolicy() {
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        // Example: a smallestScreenWidthDp of 411 gives portrait, while 800 gives unspecified, so
        // screens of 600 dp or more may rotate.
        int targetOrientation = (smallestWidthDp >= 600)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Calls setRequestedOrientation only when the requested orientation differs, which avoids
        // a redundant request.
        if (getRequestedOrientation() != targetOrientation) {
            setRequestedOrientation(targetOrientation);
        }
    }

    /**
     * Opens a URL outside the app.
     *
     * A play.google.com link with an `id` query parameter is first sent to
     * `market://details?id=...` with the package set to
     * `com.android.vending`. Otherwise, or when that cannot be started, an
     * `ACTION_VIEW` intent with `CATEGORY_BROWSABLE` is started for the URL.
     */
    public final boolean openExternalUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String appId = null;
        String rawAppId = uri.getQueryParameter("id");
        if (rawAppId != null) {
            String trimmed = StringsKt.trim(rawAppId).toString();
            // An id that becomes empty after trimming is treated as absent.
            appId = (trimmed.length() == 0) ? appId : trimmed;
        }
        if (appId == null) appId = "";

        if (StringsKt.equals(uri.getHost(), "play.google.com", true) && appId.length() > 0) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appId));
            marketIntent.setPackage("com.android.vending");
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the store intent cannot be started, control falls through to the generic view
            // intent for the original URL.
            if (startIntentSafely(marketIntent)) return true;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startIntentSafely(browserIntent);
    }

    /**
     * Any exception from startActivity, such as no activity matching the intent, is logged with
     * the intent's data and reported as false.
     */
    public final boolean startIntentSafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w("AppUpdate", "startActivity failed: " + intent.getData(), e);
            return false;
        }
    }
}
