package text;

/** The text helpers under the names the ticketing screens import: a label's first letter in upper case. */
public final class StringUtils {
    private StringUtils() {
    }

    /** "company" -> "Company"; null and "" stay as they are. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(java.util.Locale.getDefault()) + text.substring(1);
    }

    /** A field's label as the forms show it (capitalized). */
    public static String format(String text) {
        return capitalize(text);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
