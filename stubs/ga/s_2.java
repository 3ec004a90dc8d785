/*
 * Stand-in for the Kotlin standard library's string helpers (a library that is not here): blank
 * test and trim, handed on to the JDK.
 */
package ga;

public final class s_2 {
    private s_2() {}

    /** True when the text is empty or holds only white space. */
    public static boolean N(CharSequence text) {
        return text.toString().isBlank();
    }

    /** The text without leading and trailing white space. */
    public static CharSequence m0(CharSequence text) {
        return text.toString().strip();
    }
}
