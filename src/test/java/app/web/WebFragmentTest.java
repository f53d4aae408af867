/*
 * Robolectric tests of WebFragment, opened through FeatureTabHost with the web_views feature
 * arguments. One test waits until the fragment's web_browser view has loaded a page URL built from
 * the rule server's base URL. The other repeats that wait, then asks the view's WebViewClient how
 * it treats a mail link and an https link. The expected URL exists only once the server rule is in
 * place, because it is built from server.baseUrl().
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;

/**
 * The "WebViews" feature's tab loads the page its published web view names (stand-in server, features/web_views).
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * JUnit applies this rule around each test method, and both tests build their expected URL
     * from its baseUrl().
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void loadsThePublishedPage() throws Exception {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(FeatureTabHost.arguments("web_views", "WebViews"));
        FeatureTabHost.show(fragment);

        String page = server.baseUrl() + "/images/web/page.png";
        // Polls for up to 15000 ms, and each poll reads the shadow's last loaded URL afresh. On
        // early polls the view or the browser may not exist yet, so each part is checked for null
        // first.
        assertTrue("the web view loads the published url", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.web_browser) != null
                        && page.equals(shadowOf((WebView) fragment.getView().findViewById(R.id.web_browser)).getLastLoadedUrl()),
                15000));
    }

    @Test
    public void otherSchemesAreHandedToTheirApp() throws Exception {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(FeatureTabHost.arguments("web_views", "WebViews"));
        android.app.Activity activity = FeatureTabHost.show(fragment);
        String page = server.baseUrl() + "/images/web/page.png";
        FeatureTabHost.waitFor(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.web_browser) != null
                && page.equals(shadowOf((WebView) fragment.getView().findViewById(R.id.web_browser)).getLastLoadedUrl()), 15000);

        WebView web = fragment.getView().findViewById(R.id.web_browser);
        // A mailto: link is not loaded in the view (true = handled) and goes out as ACTION_VIEW.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.com");
        assertTrue(handled);
        // The started intent is read from the shadow of the activity returned by show. Its data
        // URI must equal the link string exactly as it was passed.
        assertEquals("mailto:info@example.com", shadowOf(activity).getNextStartedActivity().getData().toString());
        // An http link stays in the view.
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x"));
    }
}
