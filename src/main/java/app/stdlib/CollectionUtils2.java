package app.stdlib;

import java.util.Collections;
import java.util.List;

/** The list helper under the name the feature settings screen imports: a list of one item. */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    public static <T> List<T> singletonList(T item) {
        return Collections.singletonList(item);
    }
}
