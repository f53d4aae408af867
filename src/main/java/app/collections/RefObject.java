package app.collections;

/** A value a lambda can change (Kotlin's Ref.ObjectRef under the name the session chat uses). */
public final class RefObject<T> {
    public T value;
}
