/*
 * Stand-in for the Kotlin standard library's string equality (a library that is not here):
 * null-safe, optionally ignoring case, handed on to the JDK.
 */
package ga;

public final class q_2 {
    private q_2() {}

    public static boolean t(String first, String second, boolean ignoreCase) {
        if (first == null || second == null) return first == second;
        return ignoreCase ? first.equalsIgnoreCase(second) : first.equals(second);
    }
}
