/*
 * Stand-in for AndroidX Core's ContextCompat (a library that is not here): starts a foreground
 * service the way the running API level asks for.
 */
package z;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class b_2 {
    private b_2() {}

    public static void m(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
