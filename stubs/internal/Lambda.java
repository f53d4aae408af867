// Kotlin's kotlin.jvm.internal.Lambda (kotlin-stdlib, served) under the shortened package name some compiled lambdas import.
package internal;

public abstract class Lambda<R> extends kotlin.jvm.internal.Lambda<R> {
    public Lambda(int arity) {
        super(arity);
    }
}
