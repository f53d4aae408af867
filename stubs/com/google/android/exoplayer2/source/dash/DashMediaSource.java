// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/** A DASH manifest at a URI and the factories that would load it. */
public final class DashMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final DashChunkSource.Factory chunkSourceFactory;

    /** The 2.x constructor (deprecated there in favour of the Factory); the handler and listener may be null. */
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DashChunkSource.Factory chunkSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
