package util;

/** The app's text checks (app.util.StringUtils) under the package some screens import them from. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return app.util.StringUtils.isBlank(text);
    }

    public static boolean isPresent(CharSequence text) {
        return app.util.StringUtils.isPresent(text);
    }

    /** A day's punch-out time: set once punched out. */
    public static boolean hasPunchedOut(CharSequence punchOutTime) {
        return app.util.StringUtils.isNotEmpty(punchOutTime);
    }

    public static boolean isNotPunchedOut(CharSequence punchOutTime) {
        return !hasPunchedOut(punchOutTime);
    }
}
