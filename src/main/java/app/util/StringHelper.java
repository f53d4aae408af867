package app.util;

/** StringUtils.isEmpty under the name the exhibitor detail's contact cards call it by. */
public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }
}
