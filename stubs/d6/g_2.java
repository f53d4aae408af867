// The minified build's name for ExoPlayer 2.11's DefaultDashChunkSource (stand-in: only its Factory, minified a_2, which keeps the data source factory).
package d6;

import com.google.android.exoplayer2.upstream.DataSource;

public final class g_2 {
    private g_2() {
    }

    public static final class a_2 {
        final DataSource.Factory dataSourceFactory;

        public a_2(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
