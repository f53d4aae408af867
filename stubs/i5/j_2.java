// The minified build's name for ExoPlayer 2.11's ExoPlayerFactory (stand-in in stubs/com/google/android/exoplayer2).
package i5;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class j_2 {
    private j_2() {
    }

    /** newSimpleInstance */
    public static f0_2 a(Context context, TrackSelector trackSelector) {
        return new f0_2();
    }
}
