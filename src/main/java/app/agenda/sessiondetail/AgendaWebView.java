/*
 * Loads a session-specific login page into the web view found inside the given root view, and does
 * so at most once per show cycle. show sets the loaded flag and then configures the web view:
 * JavaScript, geolocation, DOM storage, and pinch zoom without on-screen controls. It then starts
 * loading an address built from the session's token. clear resets the flag and loads a blank page,
 * so the next show call configures and loads the page again.
 */
package app.agenda.sessiondetail;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.agenda.SessionFragment;
import app.config.OrganisationLevel;
import app.res.ViewIds;
import app.sessions.FeatureFlags;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.web.BlockingWebViewClient;
import app.web.GeolocationChromeClient;

/**
 * Shows a session's login link page in a web view.
 */
public final class AgendaWebView {

    private final Activity activity;
    private final View view;
    /**
     * Supplies the token appended to the login address in setupWebView. It is read on each first
     * show after clear, not at construction.
     */
    private final io.aida.plato.models.Session session;
    /**
     * Starts false. Guards show so the web view is configured and loaded only once until clear
     * resets it.
     */
    private boolean loaded;

    /**
     * Constructs an AgendaWebView for the given parameters.
     */
    public AgendaWebView(Activity activity,
                         SessionFragment fragment,
                         OrganisationLevel level,
                         String featureId,
                         View view,
                         ThemeHelper themer,
                         StringResolver localiser,
                         FeatureFlags agendaConfig,
                         io.aida.plato.models.Session session) {

        this.activity = activity;
        // Root view that holds the web view; every step looks the web view up here by its id.
        this.view = view;
        this.session = session;
    }

    /**
     * Clears the WebView.
     */
    public void clear() {
        // Reset before blanking the page so that the next show call loads the token page again
        // instead of leaving it blank.
        this.loaded = false;
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).loadUrl("about:blank");
    }

    /**
     * Shows the WebView, if it isn't already.
     */
    public void show() {
        // A second show without an intervening clear returns here, so the page is not reloaded.
        if (!this.loaded) {
            // Set before the setup steps run, so the web view is configured and loaded only once
            // per show cycle.
            this.loaded = true;
            this.setupAgendaPlaceholder();
            this.setupMenu();
            this.setupWebView();
        }
    }

    private void setupAgendaPlaceholder() {
    }

    private void setupMenu() {
    }

    /**
     * Sets up the web view and loads the login link for the
     * session's token.
     */
    private void setupWebView() {
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).setWebViewClient(new BlockingWebViewClient());
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).setWebChromeClient(new GeolocationChromeClient(activity));
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).getSettings().setJavaScriptEnabled(true);
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).getSettings().setGeolocationEnabled(true);
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).getSettings().setDomStorageEnabled(true);
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).getSettings().setBuiltInZoomControls(true);
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).getSettings().setDisplayZoomControls(false);
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).setWebViewClient(new PageFinishedClient());
        ((WebView) this.view.findViewById(ViewIds.session_agenda_webview)).loadUrl("https://interpret.world/loginlink?token=" + this.session.getInterprefyToken());
    }
}
