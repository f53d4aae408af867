package app.time;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * The current time and today's start in the device's zone, as the screens compare them with
 * their items' times. (Written from its callers: the class was missing.)
 */
public final class DateTime {
    private DateTime() {
    }

    public static ZonedDateTime now() {
        return ZonedDateTime.now();
    }

    public static ZonedDateTime today() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault());
    }
}
