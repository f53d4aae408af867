/*
 * Robolectric test of the Agenda feature's home tab on the default platform. It loads the
 * organisation, signs in and asks FeatureFragmentFactory for the agenda feature's fragment,
 * expecting SessionsAgendaFragment. It then waits for the tab to fetch and lay out the sessions,
 * checks the day tabs, the first title and the row's bounds, and taps the row. The started intent
 * must carry the session and feature ids. The list and title helpers are package-private statics.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.OrganisationLevel;
import app.feature2.FeatureFragmentFactory;
import app.feature2.FeatureTabHost;
import app.sessions.SessionsAgendaFragment;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;

/**
 * On the default platform: the home tab of the "Agenda" feature is the sessions list, which fetches the sessions
 * the stand-in server publishes (features/agenda/sessions) as it opens, each row within the list's height, and tapping
 * one opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaFeatureTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private Application app;
    /**
     * Shared organisation level for loading the organisation, signing in and creating the
     * fragment.
     */
    private final OrganisationLevel level = FeatureTabHost.LEVEL;
    private Network organisation;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Loads the organisation's features so getFeatureById("agenda") resolves in the test.
        organisation = FeatureTabHost.organisation(level);
    }

    @Test
    public void theAgendaTabListsTheSyncedSessionsAndOpensOne() throws Exception {
        // Signed in, with nothing fetched beforehand: the tab fetches the published sessions itself.
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        // The factory picks the fragment class from the feature; the next assertion pins that
        // choice.
        BaseStarterFragment tab = FeatureFragmentFactory.INSTANCE.createFragment(app, level, organisation.getFeatureById("agenda"));
        assertTrue("not on the event-home platform the agenda is the sessions list of each day", tab instanceof SessionsAgendaFragment);
        AppCompatActivity activity = FeatureTabHost.show(tab);

        // Needs both: an adapter holding exactly 1 item (the first day's only session) and at
        // least one child actually laid out.
        assertTrue("the first day's session is listed", FeatureTabHost.waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == 1 && list(activity).getChildCount() > 0, 20000));
        // Two tabs, one per day that has sessions.
        assertEquals("a tab a day", 2, ((com.google.android.material.tabs.TabLayout) tab.getView().findViewById(R.id.tabs)).getTabCount());
        assertEquals("Opening keynote", title(list(activity), 0));
        // The row's bottom edge must not exceed the list's height; a row taller than the list
        // fails here.
        assertTrue("the row is laid out within the list's height", list(activity).getChildAt(0).getBottom() <= list(activity).getHeight());

        list(activity).getChildAt(0).performClick();
        // The tab starts the session's activity through its host activity, so the intent is read
        // from that activity's shadow.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping a session opens it", opened);
        assertEquals("agenda-1", opened.getStringExtra("item_id"));
        assertEquals("agenda", opened.getStringExtra("feature_id"));
    }

    /**
     * Reads the title of a laid-out row. It fails if the row is not attached.
     */
    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Null until the sessions list is inflated, which lets waitFor poll on it.
     */
    static RecyclerView list(AppCompatActivity activity) {
        return activity.findViewById(R.id.sessions_listView);
    }
}
