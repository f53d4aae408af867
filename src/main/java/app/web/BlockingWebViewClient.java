package app.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps a WebView on its loaded content and does nothing when a page finishes.
 */
public final class BlockingWebViewClient extends WebViewClient {
  // Every navigation request is swallowed, so the view never leaves the loaded page.
  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    return true;
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
  }
}
