// Stand-in for the Kotlin runtime's Pair under the package and name the minified build gave it: a first and a second value.
package on;

public final class m_2<A, B> {
    public final A a;
    public final B b;

    public m_2(A first, B second) {
        this.a = first;
        this.b = second;
    }
}
