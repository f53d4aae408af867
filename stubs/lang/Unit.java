// Kotlin's kotlin.Unit (kotlin-stdlib, served) under the shortened package name some compiled lambdas import: INSTANCE is the real one.
package lang;

public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Unit() {
    }
}
