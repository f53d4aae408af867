package app.collections;

/** Intrinsics under the minified name that some of the code imports. */
public class j_2 extends Intrinsics {
}
