/*
 * Shows a session's stream as embedded web content. show hides the other player and session
 * layouts, reveals the web view layout, enables JavaScript, DOM storage and pinch zoom without
 * on-screen zoom buttons, and loads a generated page. That page holds only a full-viewport iframe
 * pointing at the session's stream URL. The other contract callbacks do nothing.
 */
package app.feature.player;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.feature.UserService;
import app.feature.SessionsService;
import app.views.ViewIds;

import io.aida.plato.models.Session;

public final class IframeSessionView implements PlayerViewContract {
  private final View rootView;
  private final Session session;

  public IframeSessionView(
      @NonNull Activity activity,
      @NonNull View rootView,
      @NonNull SessionsService sessionsService,
      @NonNull UserService userService,
      @NonNull Session session
  ) {
    this.rootView = rootView;
    this.session = session;
  }

  /**
   * Each call reconfigures the same web view and reloads the page, so calling show again restarts
   * the embedded content.
   */
  @Override
  public void show() {
    // Reset
    ((RelativeLayout) rootView.findViewById(ViewIds.placeholderLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerPlayerLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerWaitingLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.videoPlayerLayout)).setVisibility(View.GONE);
    ((Button) rootView.findViewById(ViewIds.actionButton)).setVisibility(View.GONE);
    ((LinearLayout) rootView.findViewById(ViewIds.sessionActionsLayout)).setVisibility(View.GONE);
    ((LinearLayout) rootView.findViewById(ViewIds.sessionInfoLayout)).setVisibility(View.GONE);

    // Show
    ((LinearLayout) rootView.findViewById(ViewIds.webViewLayout)).setVisibility(View.VISIBLE);

    ((WebView) rootView.findViewById(ViewIds.webView)).getSettings().setJavaScriptEnabled(true);
    ((WebView) rootView.findViewById(ViewIds.webView)).getSettings().setDomStorageEnabled(true);
    ((WebView) rootView.findViewById(ViewIds.webView)).getSettings().setBuiltInZoomControls(true);
    ((WebView) rootView.findViewById(ViewIds.webView)).getSettings().setDisplayZoomControls(false);

    // Body and iframe both fill 100vw by 100vh with zero margin and padding, so the embed covers
    // the whole web view.
    StringBuilder sb = new StringBuilder();
    sb.append("<html><body style=\"width:100vw;height:100vh;margin:0;padding:0;\">");
    sb.append("<iframe style=\"width:100vw;height:100vh;margin:0;padding:0;\" src=\"");
    // HTML escaping keeps quotes or ampersands in the URL from breaking out of the src attribute;
    // a null URL becomes the literal text "null".
    sb.append(TextUtils.htmlEncode(String.valueOf(session.getStreamUrl())));
    // The sandbox permits scripts, forms and same-origin access, and the allow list grants the
    // framed page microphone, camera, autoplay, encrypted media, picture-in-picture and
    // fullscreen.
    sb.append("\" frameborder=\"0\" sandbox=\"allow-same-origin allow-forms allow-scripts\" allow=\"microphone; camera; autoplay; encrypted-media; picture-in-picture; fullscreen\"></iframe>");
    sb.append("</body></html>");

    String data = sb.toString();

    ((WebView) rootView.findViewById(ViewIds.webView)).loadData(data, "text/html", "utf-8");
  }

  @Override
  public void release() {

  }

  @Override
  public void onSpeakerStarted() {
    // Do nothing
  }

  @Override
  public void onSpeakerStopped() {
    // Do nothing
  }

  @Override
  public void setActive(boolean isActive) { }
}
