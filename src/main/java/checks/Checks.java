package checks;

/** Argument checks of the analytics payload builders. */
public final class Checks {
    private Checks() {
    }

    /** Returns the value; a null or empty value is refused. */
    public static String requireValue(String value, String name) {
        if (value == null || value.trim().length() == 0) {
            throw new NullPointerException(name + " cannot be null or empty");
        }
        return value;
    }
}
