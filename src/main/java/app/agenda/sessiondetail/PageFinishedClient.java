package app.agenda.sessiondetail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stub Webview client for handling when the page
 * has been loaded.
 */
public final class PageFinishedClient extends WebViewClient {

    /**
     * Package-private constructor, so only classes in this package create it. Page-finished events
     * are ignored.
     */
    PageFinishedClient() {
        super();
    }

    /**
     * Does nothing when a page has finished loading.
     *
     * @param v   The WebView.
     * @param url The URL.
     */
    @Override
    public void onPageFinished(WebView v, String url) {
    }
}
