package app.bluetooth;

import android.os.Build;

/**
 * Small helper that reports the device's SDK level.
 */
public final class AndroidVersion {
    /**
     * Reads the platform SDK level on every call, with no caching.
     */
    public final int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
