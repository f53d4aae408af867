// The minified build's name for ExoPlayer 2.11's DashMediaSource (stand-in: a DASH manifest at a URI and the factories that would load it).
package d6;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class d_2 implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final g_2.a_2 chunkSourceFactory;

    public d_2(Uri uri, DataSource.Factory manifestDataSourceFactory, g_2.a_2 chunkSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
