package app.util;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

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

    /** The inverse of parseDateTime: ISO date-time with the device zone's offset, e.g. "2024-05-31T10:15:00+02:00". */
    public static String formatDateTime(Date date) {
        return DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** The inverse of parseDate: "yyyy-MM-dd" of the day in the device's zone; null stays null. */
    public static String toYearMonthDay(Date date) {
        if (date == null) {
            return null;
        }
        return DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE);
    }
}
