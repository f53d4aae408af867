// The minified build's name for ExoPlayer 2.11's HlsMediaSource (stand-in in stubs/com/google/android/exoplayer2).
package f6;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class j_2 implements MediaSource {
    private final HlsMediaSource source;

    public j_2(Uri uri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, MediaSourceEventListener eventListener) {
        source = new HlsMediaSource(uri, dataSourceFactory, minLoadableRetryCount, eventHandler, eventListener);
    }

    @Override
    public Uri getUri() {
        return source.getUri();
    }
}
