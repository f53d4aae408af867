// The minified build's name for threetenbp's (served) ZonedDateTime: l0 is ofInstant.
package gp;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public final class t_2 {
    private t_2() {
    }

    public static ZonedDateTime l0(Instant instant, ZoneId zone) {
        return ZonedDateTime.ofInstant(instant, zone);
    }
}
