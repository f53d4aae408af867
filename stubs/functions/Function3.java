// Kotlin's kotlin.jvm.functions.Function3 (kotlin-stdlib, served) under the shortened package name some compiled lambdas import.
package functions;

public interface Function3<P1, P2, P3, R> extends kotlin.jvm.functions.Function3<P1, P2, P3, R> {
}
