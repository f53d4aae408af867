package time;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/** An instant as a date-time in a zone. */
public final class DateTime {
    private DateTime() {
    }

    public static ZonedDateTime withFormat(Instant instant, ZoneId zone) {
        return ZonedDateTime.ofInstant(instant, zone);
    }
}
