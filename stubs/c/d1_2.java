/*
 * Stand-in for AndroidX Activity's system-bar style (a library that is not here): the scrim colours
 * a status or navigation bar takes in light and in dark mode.
 */
package c;

public final class d1_2 {
    public static final a_2 e = new a_2();

    public final int lightScrim;
    public final int darkScrim;

    private d1_2(int lightScrim, int darkScrim) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
    }

    public final int scrim(boolean darkMode) {
        return darkMode ? darkScrim : lightScrim;
    }

    public static final class a_2 {
        private a_2() {}

        /** A style that follows the system's light or dark mode with the given scrims. */
        public final d1_2 e(int lightScrim, int darkScrim) {
            return new d1_2(lightScrim, darkScrim);
        }
    }
}
