// Kotlin's kotlin.jvm.internal.Ref.ObjectRef (kotlin-stdlib, served) under the package and name the minified build gave
// it: a value a lambda can change, held in c (the real class's element).
package wn;

public final class v_2<T> {
    public T c;
}
