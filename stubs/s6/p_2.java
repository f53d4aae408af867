// The minified build's name for ExoPlayer 2.11's DefaultHttpDataSourceFactory (stand-in in stubs/com/google/android/exoplayer2).
package s6;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class p_2 implements DataSource.Factory {
    private final DefaultHttpDataSourceFactory factory;

    public p_2(String userAgent, TransferListener listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        factory = new DefaultHttpDataSourceFactory(userAgent, listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
