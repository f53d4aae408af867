package app.text;

import kotlin.text.StringsKt;

/**
 * Kotlin's String.equals(other, ignoreCase) as the workforce feeds call it from Java, with the default-argument mask
 * (bit 2 set: ignoreCase left at its default, false). Hands on to kotlin.text.StringsKt.
 */
public final class StringExtensions {
    private StringExtensions() {
    }

    public static boolean equals(String a, String b, boolean ignoreCase, int defaults, Object marker) {
        return StringsKt.equals(a, b, (defaults & 2) == 0 && ignoreCase);
    }
}
