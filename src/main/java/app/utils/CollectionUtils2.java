package app.utils;

import java.util.Collections;
import java.util.List;

/**
 * The one-element list under the name some screens call. (Written from its callers: the
 * class was missing.)
 */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    public static <T> List<T> singleton(T element) {
        return Collections.singletonList(element);
    }
}
