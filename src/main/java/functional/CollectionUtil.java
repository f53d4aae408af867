package functional;

import java.util.List;

/** app.collection.CollectionUtil under the package the audio album uses: hands on to it. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <T> T find(Iterable<T> items, app.collection.Predicate<? super T> predicate) {
        return app.collection.CollectionUtil.find(items, predicate);
    }

    public static <I, O> List<O> map(Iterable<I> items, app.collection.Mapper<? super I, ? extends O> mapper) {
        return app.collection.CollectionUtil.map(items, mapper);
    }
}
