package wn;

/** Stand-in for the Kotlin runtime's StringCompanionObject under the package and name the minified build gave it. */
public final class y_2 {
    public static final y_2 a = new y_2();

    private y_2() {
    }
}
