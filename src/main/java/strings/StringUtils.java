package strings;

/** Kotlin's text checks (kotlin.text) under the name the exhibitor detail's contact cards call them by. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** startsWith(prefix, ignoreCase) as the compiled call passes it: the default-argument mask and marker follow. */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return kotlin.text.StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** A field's label as the ticket form shows it: text.StringUtils.format. */
    public static String format(String label) {
        return text.StringUtils.format(label);
    }
}
