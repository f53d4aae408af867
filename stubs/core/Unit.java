// Kotlin's kotlin.Unit (kotlin-stdlib, served) under another shortened package name some compiled lambdas import (the
// exhibitor gallery's): INSTANCE is the real one.
package core;

public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Unit() {
    }
}
