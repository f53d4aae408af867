// The minified build's name for ExoPlayer 2.11's DefaultTrackSelector (stand-in in stubs/com/google/android/exoplayer2).
package q6;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class c_2 extends DefaultTrackSelector {
    public c_2(TrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }
}
