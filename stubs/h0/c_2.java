/*
 * Stand-in for AndroidX's splash-screen helper (a library that is not here). The manifest gives
 * no splash theme, so installing it leaves the activity's own theme in place and only hands back
 * the splash screen of that activity.
 */
package h0;

import android.app.Activity;

public final class c_2 {
    public static final a_2 b = new a_2();

    public final Activity activity;

    private c_2(Activity activity) {
        this.activity = activity;
    }

    public static final class a_2 {
        private a_2() {}

        public final c_2 a(Activity activity) {
            return new c_2(activity);
        }
    }
}
