// The minified build's name for ExoPlayer 2.11's SimpleExoPlayer (stand-in in stubs/com/google/android/exoplayer2): each member hands on to it.
package i5;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

public class f0_2 extends SimpleExoPlayer {
    private float volume = 1f;

    /** setVolume: kept, as the stand-in has no audio output. */
    public void Y(float volume) {
        this.volume = volume;
    }

    /** stop(reset) */
    public void h(boolean reset) {
        stop();
    }

    /** prepare */
    public void p(MediaSource mediaSource) {
        prepare(mediaSource);
    }

    /** seekTo: the stand-in plays nothing, so there is no position to move. */
    public void v(long positionMs) {
    }

    /** setPlayWhenReady */
    public void l(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }
}
