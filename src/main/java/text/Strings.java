package text;

/** The text check under the name the gallery's video list imports: blank is empty or only whitespace. */
public final class Strings {
    private Strings() {
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().trim().isEmpty();
    }
}
