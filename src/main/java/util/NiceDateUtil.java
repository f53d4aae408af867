package util;

import app.util.DateUtils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;

/**
 * The date and time texts of the slot form, in the forms app.forms.FormAdapter reads and writes: a date-time as ISO
 * with offset, a time as HH:mm, a date as yyyy-MM-dd, a picker bound as dd/MM/yyyy. (Written from its
 * callers: the class was missing; it hands on to DateUtils.)
 */
public final class NiceDateUtil {
    private NiceDateUtil() {
    }

    public static String toFullDateTime(ZonedDateTime dateTime) {
        return DateUtils.formatDefaultDateTime(dateTime);
    }

    public static ZonedDateTime fromFullDateTime(String text) {
        return DateUtils.parseZonedDateTime(text);
    }

    public static String to24HrTime(ZonedDateTime dateTime) {
        return DateUtils.formatTime(dateTime.toLocalTime());
    }

    public static LocalTime from24HrTime(String text) {
        return DateUtils.parseTime(text);
    }

    public static String toYearMonthDate(LocalDate date) {
        return DateUtils.formatIsoDate(date);
    }

    public static LocalDate fromYearMonthDate(String text) {
        return DateUtils.parseIsoDate(text);
    }

    public static String toDayMonthYear(LocalDate date) {
        return DateUtils.formatSlashDate(date);
    }

    public static LocalDate fromDayMonthYear(String text) {
        return DateUtils.parseSlashDate(text);
    }

    public static ZonedDateTime latestOf(ZonedDateTime a, ZonedDateTime b) {
        return DateUtils.maxDateTime(a, b);
    }
}
