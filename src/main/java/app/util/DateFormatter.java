package app.util;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * java.util.Date parsing of the server's date texts.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** The time now in whole seconds since the epoch (a check-in's client_timestamp). */
    public static Long secondsSinceEpoch() {
        return System.currentTimeMillis() / 1000L;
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

    /** For display, in the device's zone: "EE, dd MMM yyyy hh:mm a", e.g. "Fri, 31 May 2024 10:15 AM" (the countdown's target date). */
    public static String format(Date date) {
        return DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("EE, dd MMM yyyy hh:mm a", java.util.Locale.ENGLISH));
    }

    /** The inverse of parseDate: "yyyy-MM-dd" of the day in the device's zone; null stays null. */
    public static String toYearMonthDay(Date date) {
        if (date == null) {
            return null;
        }
        return DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /** Date shown to the user, e.g. "31 May 2024" (the profile editor's date fields). */
    public static String formatDisplayDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /** The inverse of formatDisplayDate. */
    public static Date parseDisplayDate(String text) throws ParseException {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).parse(text);
    }

    /** Time shown to the user, e.g. "03:45 PM". */
    public static String formatDisplayTime(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    /** The inverse of formatDisplayTime. */
    public static Date parseDisplayTime(String text) throws ParseException {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(text);
    }

    /** Stored time of day, 24-hour "HH:mm", e.g. "15:45". */
    public static String format24HrTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** The inverse of format24HrTime. */
    public static Date parseFrom24HrTime(String text) throws ParseException {
        return new SimpleDateFormat("HH:mm", Locale.US).parse(text);
    }
}
