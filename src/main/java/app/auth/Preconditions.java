/*
 * Static argument checks that throw on failure and otherwise return the checked value, so calls
 * can be inlined in assignments; null references raise NullPointerException and failed conditions
 * raise IllegalArgumentException.
 */
package app.auth;

import android.text.TextUtils;

import java.util.Objects;

public final class Preconditions {

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * The message is formatted only on failure, so a passing check makes no String.format call.
     */
    public static void checkArgumentFormat(boolean expression,
                                           String format,
                                           Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    /**
     * A null string throws NullPointerException and an empty one IllegalArgumentException, both
     * with the same message; for example "a" is returned and "" throws.
     */
    public static String checkNotEmpty(String string, Object errorMessage) {
        checkNotNullMessage(string, errorMessage);
        checkArgument(!TextUtils.isEmpty(string), errorMessage);
        return string;
    }


    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }


    public static <T> T checkNotNullMessage(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Null passes and is returned as null; only a present but empty string throws.
     */
    public static String checkNotEmptyIfPresent(String string, Object errorMessage) {
        if (string != null) {
            checkNotEmpty(string, errorMessage);
        }
        return string;
    }
}
