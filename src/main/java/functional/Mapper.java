package functional;

/** app.collection.Mapper under the package and method name the audio album uses: apply is map. */
public abstract class Mapper<I, O> extends app.collection.Mapper<I, O> {
    public abstract O apply(I input);

    @Override
    public final O map(I input) {
        return apply(input);
    }
}
