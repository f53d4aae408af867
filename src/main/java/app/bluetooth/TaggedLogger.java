/*
 * Writes messages to Android Log under tags prefixed with "AS/", and drops every message while the
 * enabled flag is false. Each level method checks its arguments, then the flag, then builds the
 * tag and forwards to Log.d, Log.w or Log.e.
 */
package app.bluetooth;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Logger backed by Android {@link Log} with a consistent prefix.
 */
public final class TaggedLogger implements Logger {

    public TaggedLogger(boolean enabled) {
        super();
        this.enabled = enabled;
    }



    private boolean enabled;

    /**
     * For tag "Scan" the result is "AS/Scan".
     */
    private final String prefixTag(String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("AS/");
        builder.append(tag);
        return builder.toString();
    }

    @Override
    public void debug(String tag, String message) {
        // Arguments are null-checked before the flag, so a null tag or message throws even when
        // logging is off.
        Intrinsics.checkNotNullParameter((Object) tag, "tag");
        Intrinsics.checkNotNullParameter((Object) message, "message");
        if (this.isEnabled()) {
            Log.d(this.prefixTag(tag), message);
        }

    }

    @Override
    public void warning(String tag, String message) {
        Intrinsics.checkNotNullParameter((Object) tag, "tag");
        Intrinsics.checkNotNullParameter((Object) message, "message");
        if (this.isEnabled()) {
            Log.w(this.prefixTag(tag), message);
        }

    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        Intrinsics.checkNotNullParameter((Object) tag, "tag");
        Intrinsics.checkNotNullParameter((Object) message, "message");
        Intrinsics.checkNotNullParameter((Object) throwable, "throwable");
        if (this.isEnabled()) {
            Log.e(this.prefixTag(tag), message, throwable);
        }

    }

    public boolean isEnabled() {
        return this.enabled;
    }

    // Bit 1 of the mask selects the default: logging disabled.
    public TaggedLogger(boolean enabled, int mask, DefaultConstructorMarker marker) {
        // Passing true together with mask 1 still yields a disabled logger.
        this((mask & 1) != 0 ? false : enabled);
    }
}
