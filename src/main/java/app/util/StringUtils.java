package app.util;

import android.util.Patterns;

/**
 * Null-safe text checks used across the app (the one home of the StringUtils/StringUtil/TextCheck/... helpers).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /** The items' texts joined by the separator (the social timeline's tweet text). */
    public static String join(Iterable<?> items, String separator) {
        return android.text.TextUtils.join(separator, items);
    }

    /** Whether the text has more than blanks (the name the notifications and profile screens use). */
    public static boolean isPresent(CharSequence text) {
        return isNotBlank(text);
    }

    /** isNotEmpty under the name some callers use. */
    public static boolean hasText(CharSequence text) {
        return isNotEmpty(text);
    }

    /** isNotEmpty under the name the forum's post cards use. */
    public static boolean hasValue(CharSequence text) {
        return isNotEmpty(text);
    }

    /** isEmpty under the name some callers use. */
    public static boolean isEmptyOrNull(CharSequence text) {
        return isEmpty(text);
    }

    /** True when the text has the form of an e-mail address. */
    public static boolean isValidEmail(CharSequence text) {
        return isNotBlank(text) && Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches();
    }
}
