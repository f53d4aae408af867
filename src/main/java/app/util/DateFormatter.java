package app.util;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.Date;

/**
 * java.util.Date parsing of the server's date texts.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** "2024-05-31" (ISO date) -> that day's start in the device's zone. */
    public static Date parseDate(String text) {
        return DateTimeUtils.toDate(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** ISO date-time with an offset, e.g. "2024-05-31T10:15:00+02:00" or "2024-05-31T08:15:00Z". */
    public static Date parseDateTime(String text) {
        return DateTimeUtils.toDate(ZonedDateTime.parse(text).toInstant());
    }
}
