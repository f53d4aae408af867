/*
 * Opens an HttpURLConnection for a Uri, or throws IOException.
 */
package app.http;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ConnectionOpener {

    HttpURLConnection openConnection2(Uri url) throws IOException;

}
