package text;

/** The text check under the name the gallery's video list imports: blank is empty or only whitespace. */
public final class Strings {
    private Strings() {
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().trim().isEmpty();
    }

    /** Kotlin's String.replace(old, new, ignoreCase) under the name the check-in's badge calls (mask and marker unused). */
    public static String replace$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return kotlin.text.StringsKt.replace(text, oldValue, newValue, ignoreCase);
    }
}
