/*
 * Singleton that opens HTTPS-only connections. It rejects a null Uri, and any Uri whose scheme is
 * not exactly https, through Preconditions. It then opens the connection from the Uri's string
 * form with a 15-second connect timeout, a 10-second read timeout and redirects not followed.
 */
package app.http;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import app.auth.Preconditions;

public final class HttpConnectionOpener implements ConnectionOpener {

    public static final HttpConnectionOpener INSTANCE = new HttpConnectionOpener();
    /**
     * The timeouts convert to 15000 and 10000 milliseconds.
     */
    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private HttpConnectionOpener() {
        // Not instantiable.
    }

    @Override
    public HttpURLConnection openConnection2(Uri url) throws IOException {
        Preconditions.checkNotNullMessage(url, "url must not be null");
        // The comparison is case-sensitive, so a Uri whose scheme is written HTTPS is rejected.
        Preconditions.checkArgument("https".equals(url.getScheme()), "only https connections are permitted");
        URL u = new URL(url.toString());
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();

        // Initialisation
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // A 3xx response comes back to the caller as it is, so the caller decides whether to
        // follow it.
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

}
