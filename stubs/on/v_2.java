package on;

/** Stand-in for the Kotlin runtime's Unit under the package and name the minified build gave it. */
public final class v_2 {
    public static final v_2 a = new v_2();

    private v_2() {}
}
