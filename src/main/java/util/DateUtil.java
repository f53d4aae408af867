package util;

import java.util.Date;

import app.util.DateFormatter;

/**
 * The attendance screen's date texts (app.util.DateFormatter under the names it calls): the day's key "yyyy-MM-dd",
 * the time of day "HH:mm" (compared with the feature's punch-in and punch-out bounds), the date shown and the punch
 * time kept and shown ("hh:mm a").
 */
public final class DateUtil {
    private DateUtil() {
    }

    public static String toYearMonthDay(Date date) {
        return DateFormatter.toYearMonthDay(date);
    }

    public static String toTimeOfDay(Date date) {
        return DateFormatter.format24HrTime(date);
    }

    public static String toDisplayDate(Date date) {
        return DateFormatter.formatDisplayDate(date);
    }

    public static String toTimestamp(Date date) {
        return DateFormatter.formatDisplayTime(date);
    }
}
