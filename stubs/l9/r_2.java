/*
 * Stand-in for the Kotlin standard library's Unit (a library that is not here): the one value a
 * function returns when it has nothing to return.
 */
package l9;

public final class r_2 {
    public static final r_2 a = new r_2();

    private r_2() {}
}
