package wn;

/** Stand-in for the Kotlin runtime's Intrinsics under the package and name the minified build gave it. */
public class j_2 extends app.collections.Intrinsics {
}
