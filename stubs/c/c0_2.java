/*
 * Stand-in for AndroidX Activity's edge-to-edge helper (a library that is not here): lets the
 * window draw behind the system bars and gives the bars the colours of their styles.
 */
package c;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

public final class c0_2 {
    private c0_2() {}

    public static void a(Activity activity, d1_2 statusBarStyle, d1_2 navigationBarStyle) {
        Window window = activity.getWindow();
        int nightMode = activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        boolean darkMode = nightMode == Configuration.UI_MODE_NIGHT_YES;
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        window.setStatusBarColor(statusBarStyle.scrim(darkMode));
        window.setNavigationBarColor(navigationBarStyle.scrim(darkMode));
    }
}
