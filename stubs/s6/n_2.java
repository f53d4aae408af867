// The minified build's name for ExoPlayer 2.11's DefaultDataSourceFactory (stand-in in stubs/com/google/android/exoplayer2).
package s6;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class n_2 implements DataSource.Factory {
    private final DefaultDataSourceFactory factory;

    public n_2(Context context, String userAgent) {
        factory = new DefaultDataSourceFactory(context, userAgent);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
