package app.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import gp.f_2;
import gp.h_2;
import gp.q_2;
import gp.t_2;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Every pattern here uses Locale.ENGLISH, so month names, day names and the AM/PM marker stay
 * English whatever the device locale.
 */
public class DateUtils {

    public static f_2 parseSlashDate(String dateStr) {
        // Expects a two-digit day and month and a four-digit year, separated by slashes.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        return f_2.x0(dateStr, formatter);
    }

    // The calendar month is zero-based, hence the +1.
    public static f_2 toLocalDate(CalendarDay date) {
        return f_2.t0(date.l(), date.k() + 1, date.j());
    }

    public static t_2 maxDateTime(t_2 a, t_2 b) {
        // On a tie the second argument is returned; a null first argument throws
        // NullPointerException.
        return a.compareTo(b) > 0 ? a : b;
    }

    // The pattern is built but the time is parsed with the default ISO format.
    public static h_2 parseTime(String timeStr) {
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
        return h_2.a0(timeStr);
    }

    public static f_2 parseIsoDate(String dateStr) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
        return f_2.x0(dateStr, formatter);
    }

    public static t_2 parseZonedDateTime(String dateStr) {
        return t_2.p0(dateStr, DateTimeFormatter.l).O(q_2.w());
    }

    public static f_2 parseIsoDateAlt(String dateStr) {
        // Same pattern as parseIsoDate, so both accept the same text.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
        return f_2.x0(dateStr, formatter);
    }

    public static String formatTime(h_2 time) {
        // HH is the 24-hour clock, 00 to 23.
        return time.r(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
    }

    public static String formatDateTimeTime(t_2 dateTime) {
        return dateTime.q(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
    }

    public static String formatDayMonth(f_2 date) {
        return date.r(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH));
    }

    public static String formatDateTimeWithAmPm(t_2 dateTime) {
        // hh is the 12-hour clock with a marker, so 14:05 prints as 02:05 PM.
        return dateTime.q(DateTimeFormatter.ofPattern("dd MMM - hh:mm a", Locale.ENGLISH));
    }

    public static String formatSlashDate(f_2 date) {
        // The only formatter here that takes null and returns an empty string; the others throw
        // NullPointerException on null.
        return date == null ? "" : date.r(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH));
    }

    public static String formatLongDate(f_2 date) {
        // EEEE is the full day name, and d is unpadded, so day 5 prints as 5, not 05.
        return date.r(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH));
    }

    public static String formatShortDateYear(t_2 dateTime) {
        return dateTime.q(DateTimeFormatter.ofPattern("EE, dd MMM yyyy", Locale.ENGLISH));
    }

    public static String formatAmPmTime(h_2 time) {
        return time.r(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    public static String formatAmPmDateTime(t_2 dateTime) {
        return dateTime.q(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    public static String formatDefaultDateTime(t_2 dateTime) {
        return dateTime.q(DateTimeFormatter.l);
    }

    public static String formatMonthYear(f_2 date) {
        // A single y prints the full year, not a two-digit one.
        return date.r(DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH));
    }

    public static String formatMonthYearDateTime(t_2 dateTime) {
        return dateTime.q(DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH));
    }

    public static String formatMonthDay(t_2 dateTime) {
        return dateTime.q(DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH));
    }

    public static String formatIsoDate(f_2 date) {
        return date.r(DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH));
    }
}
