/*
 * Converts between strings and threetenbp date and time values with fixed English patterns. It
 * also turns a calendar-view day into a LocalDate and picks the later of two zoned times. The
 * methods share no state and can be called in any order.
 */
package app.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.Locale;

public class DateUtils {

    /**
     * Day and month need exactly two digits: "05/03/2021" gives 2021-03-05, while "5/3/2021"
     * throws DateTimeParseException.
     */
    public static LocalDate parseSlashDate(String dateStr) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        return LocalDate.parse(dateStr, formatter);
    }

    // The calendar month is zero-based, hence the +1.
    public static LocalDate toLocalDate(CalendarDay date) {
        return LocalDate.of(date.getYear(), date.getMonth() + 1, date.getDay());
    }

    public static ZonedDateTime maxDateTime(ZonedDateTime a, ZonedDateTime b) {
        // compareTo orders by instant, then local date-time, then zone id. When they are equal, b
        // is returned; the same instant in two zones still compares unequal.
        return a.compareTo(b) > 0 ? a : b;
    }

    // The pattern is built but the time is parsed with the default ISO format.
    public static LocalTime parseTime(String timeStr) {
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
        return LocalTime.parse(timeStr);
    }

    public static LocalDate parseIsoDate(String dateStr) {
        // Parses the same way as parseIsoDateAlt: "2021-03-05" works, and text with a time part
        // throws.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
        return LocalDate.parse(dateStr, formatter);
    }

    public static ZonedDateTime parseZonedDateTime(String dateStr) {
        // The input must carry an offset, such as "2021-03-05T10:00:00+05:30". The result is the
        // same instant in the device zone, so its wall-clock fields can differ from the text.
        return ZonedDateTime.parse(dateStr, DateTimeFormatter.ISO_OFFSET_DATE_TIME).withZoneSameInstant(ZoneId.systemDefault());
    }

    public static LocalDate parseIsoDateAlt(String dateStr) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
        return LocalDate.parse(dateStr, formatter);
    }

    public static String formatTime(LocalTime time) {
        return time.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
    }

    public static String formatDateTimeTime(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
    }

    public static String formatDayMonth(LocalDate date) {
        // 2021-03-05 gives "05 Mar".
        return date.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH));
    }

    public static String formatDateTimeWithAmPm(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("dd MMM - hh:mm a", Locale.ENGLISH));
    }

    public static String formatSlashDate(LocalDate date) {
        // A null date gives an empty string instead of throwing.
        return date == null ? "" : date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH));
    }

    public static String formatLongDate(LocalDate date) {
        // 2021-03-05 gives "Friday, 5 March".
        return date.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH));
    }

    public static String formatShortDateYear(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("EE, dd MMM yyyy", Locale.ENGLISH));
    }

    public static String formatAmPmTime(LocalTime time) {
        return time.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    public static String formatAmPmDateTime(ZonedDateTime dateTime) {
        // Keeps only the time of day in the value's own zone, so 14:05 gives "02:05 PM".
        return dateTime.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    public static String formatDefaultDateTime(ZonedDateTime dateTime) {
        // Keeps the offset but not a region zone id, as in "2021-03-05T10:00:00+05:30".
        return dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    public static String formatMonthYear(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH));
    }

    public static String formatMonthYearDateTime(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH));
    }

    public static String formatMonthDay(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH));
    }

    public static String formatIsoDate(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH));
    }
}
