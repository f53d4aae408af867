package app.bluetooth;

import android.os.SystemClock;

/**
 * Tiny wrapper around {@link SystemClock#elapsedRealtime()}.
 */
public final class ElapsedClock {
    /**
     * Milliseconds since boot, including deep sleep, unaffected by wall-clock changes.
     */
    public final long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
