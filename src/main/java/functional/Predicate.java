package functional;

/** app.collection.Predicate under the package and method name the audio album's track matcher uses: matches is apply. */
public abstract class Predicate<T> extends app.collection.Predicate<T> {
    public abstract boolean matches(T input);

    @Override
    public final boolean apply(T input) {
        return matches(input);
    }
}
