// The minified build's name for Kotlin's Function3 (kotlin-stdlib, served): a lambda of three arguments that is also the real Function3.
package vn;

public interface q_2<P1, P2, P3, R> extends kotlin.jvm.functions.Function3<P1, P2, P3, R> {
    R c(P1 p1, P2 p2, P3 p3);

    @Override
    default R invoke(P1 p1, P2 p2, P3 p3) {
        return c(p1, p2, p3);
    }
}
