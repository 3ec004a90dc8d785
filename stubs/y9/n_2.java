/*
 * Stand-in for the Kotlin runtime's intrinsics (a library that is not here): only the null-safe
 * equality that MainActivity calls, handed on to the JDK.
 */
package y9;

import java.util.Objects;

public final class n_2 {
    private n_2() {}

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
