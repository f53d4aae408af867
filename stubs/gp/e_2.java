// The minified build's name for threetenbp's (served) Instant: B is ofEpochSecond.
package gp;

import org.threeten.bp.Instant;

public final class e_2 {
    private e_2() {
    }

    public static Instant B(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond);
    }
}
