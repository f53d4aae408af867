/*
 * Drives the currently_live home tab that FeatureFragmentFactory builds against the FeatureTabHost
 * test server. Signed in, it waits for the two sessions, taps the second row and builds
 * LannelixSessionModalActivity from the intent that tap started, checking the extras and the
 * session title. Signed out, the login layout shows and the list stays hidden. Loading is
 * asynchronous, so every check polls with FeatureTabHost.waitFor for up to 20 s.
 */
package app.lannelix.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureFragmentFactory;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity;
import io.aida.plato.app.R;

/** The CurrentlyLive tab lists the signed-in user's live sessions (users/my_live_sessions) and opens one's screen. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLiveFragmentTest {
    /**
     * JUnit requires a rule field to be public; the rule gives each test its own server.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void theTabListsTheLiveSessionsOfMyEventsAndOpensOne() throws Exception {
        // On the event home platform, fresh from the install: Ada never opened her event on this device.
        System.setProperty("plato.event_home_platform", "true");
        // The finally block clears the property even when an assertion fails, so it cannot leak
        // into later tests in the same JVM.
        try {
            opensALiveSession();
        } finally {
            System.clearProperty("plato.event_home_platform");
        }
    }

    private void opensALiveSession() throws Exception {
        BaseStarterFragment tab = tab();
        assertTrue(tab instanceof CurrentLiveFragment);
        // Sign-in happens after the tab is built but before it is shown, so its first load already
        // sees the user.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        AppCompatActivity activity = FeatureTabHost.show(tab);

        // Adapter count and child count are both checked because the adapter holds the data before
        // the RecyclerView lays out rows, and getChildAt needs laid-out rows.
        assertTrue("the two streaming sessions are listed", FeatureTabHost.waitFor(() -> list(tab) != null
                && list(tab).getAdapter() != null && list(tab).getAdapter().getItemCount() == 2 && list(tab).getChildCount() == 2, 20000));
        assertEquals("Live keynote", ((TextView) list(tab).getChildAt(0).findViewById(R.id.session_title)).getText().toString());

        // The second row is the session whose id, live-2, the extras must carry.
        list(tab).getChildAt(1).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity", opened.getComponent().getClassName());
        assertEquals("live-2", opened.getStringExtra("item_id"));
        assertEquals("agenda", opened.getStringExtra("feature_id"));
        // The session screen shows the session.
        LannelixSessionModalActivity modal = Robolectric.buildActivity(LannelixSessionModalActivity.class, opened).setup().get();
        // Building the screen from the captured intent proves that its extras alone let the
        // session load and show "Live panel".
        assertTrue("the session shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.session_title) != null
                && "Live panel".equals(((TextView) modal.findViewById(R.id.session_title)).getText().toString()), 20000));
    }

    @Test
    public void signedOutTheTabAsksToLogIn() throws Exception {
        // No signIn call is made here, so the tab loads signed out.
        BaseStarterFragment tab = tab();
        FeatureTabHost.show(tab);

        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.login_layout) != null
                && tab.getView().findViewById(R.id.login_layout).getVisibility() == View.VISIBLE, 20000));
        // Read only after the wait, when the view is known to exist.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.list).getVisibility());
    }

    /** The CurrentlyLive home tab, as the home screen builds it for the fetched organisation. */
    private static BaseStarterFragment tab() throws Exception {
        // Fetches the organisation for the level and looks up its currently_live feature, as the
        // home screen does.
        return FeatureFragmentFactory.INSTANCE.createFragment(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL,
                FeatureTabHost.organisation(FeatureTabHost.LEVEL).getFeatureById("currently_live"));
    }

    private static RecyclerView list(BaseStarterFragment fragment) {
        // Returns null before the fragment's view exists, so the polling lambdas can call it
        // safely.
        return fragment.getView() == null ? null : fragment.getView().findViewById(R.id.list);
    }
}
