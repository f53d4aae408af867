// The minified build's name for Kotlin's Function2 (kotlin-stdlib, served): a lambda of two arguments that is also the real Function2.
package vn;

public interface p_2<P1, P2, R> extends kotlin.jvm.functions.Function2<P1, P2, R> {
    R b(P1 p1, P2 p2);

    @Override
    default R invoke(P1 p1, P2 p2) {
        return b(p1, p2);
    }
}
