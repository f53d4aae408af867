// The minified build's name for ExoPlayer 2.11's AdaptiveTrackSelection (stand-in in stubs/com/google/android/exoplayer2); a_3 is its Factory.
package q6;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class a_2 {
    private a_2() {
    }

    public static final class a_3 implements TrackSelection.Factory {
        private final AdaptiveTrackSelection.Factory factory;

        public a_3(BandwidthMeter bandwidthMeter) {
            factory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        }
    }
}
