// Kotlin's kotlin.jvm.internal.Lambda (kotlin-stdlib, served) under the package and name the minified build gave it.
package wn;

public abstract class k_2<R> extends kotlin.jvm.internal.Lambda<R> {
    protected k_2(int arity) {
        super(arity);
    }
}
