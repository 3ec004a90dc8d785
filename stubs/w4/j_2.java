/*
 * Stand-in for Google Play services' availability checker (a library that is not here): reads
 * from the package manager whether the Play services package is installed and enabled.
 */
package w4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class j_2 {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private static final j_2 INSTANCE = new j_2();
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private j_2() {}

    public static j_2 m() {
        return INSTANCE;
    }

    public final int g(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
