// Kotlin's kotlin.jvm.functions.Function2 (kotlin-stdlib, served) under the shortened package name some compiled lambdas import.
package functions;

public interface Function2<P1, P2, R> extends kotlin.jvm.functions.Function2<P1, P2, R> {
}
