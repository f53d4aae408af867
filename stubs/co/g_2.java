package co;

import kotlin.text.StringsKt;

/** Stand-in for the Kotlin runtime's StringsKt under the package and name the minified build gave it: only the members the app calls. */
public final class g_2 {
    private g_2() {
    }

    /** contains(CharSequence, Char, ignoreCase) with Kotlin's default-argument mask and marker. */
    public static boolean W(CharSequence text, char c, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(text, c, (mask & 2) != 0 ? false : ignoreCase);
    }

    /** contains(CharSequence, CharSequence, ignoreCase) with Kotlin's default-argument mask and marker. */
    public static boolean v(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(text, other, (mask & 2) != 0 ? false : ignoreCase);
    }

    /** equals(String, String, ignoreCase) with Kotlin's default-argument mask and marker. */
    public static boolean i(String a, String b, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.equals(a, b, (mask & 2) != 0 ? false : ignoreCase);
    }

    /** isBlank(CharSequence). */
    public static boolean j(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** indexOf(CharSequence, String, startIndex, ignoreCase) with the default-argument mask and marker. */
    public static int J(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(text, other, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }

    /** replace(String, Char, Char, ignoreCase) with the default-argument mask and marker. */
    public static String n(String text, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.replace(text, oldChar, newChar, (mask & 4) != 0 ? false : ignoreCase);
    }

    /** replace(String, String, String, ignoreCase) with the default-argument mask and marker. */
    public static String o(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.replace(text, oldValue, newValue, (mask & 4) != 0 ? false : ignoreCase);
    }
}
