package time;

import org.threeten.bp.Instant;

/** An instant given in seconds since the epoch. */
public final class EpochTimes {
    private EpochTimes() {
    }

    public static Instant fromSeconds(long seconds) {
        return Instant.ofEpochSecond(seconds);
    }
}
