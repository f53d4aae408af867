package time;

import org.threeten.bp.ZoneId;

/** The zone the app shows times in: the device's. */
public final class DateTimeFormats {
    private DateTimeFormats() {
    }

    public static ZoneId standard() {
        return ZoneId.systemDefault();
    }
}
