/*
 * Starts a StubServer seeded with two agenda sessions, each in its own track and location, points
 * the app at it through the plato.base_url property, and sets the organisation. The test opens the
 * agenda home tab and waits for both sessions. It then opens the filter panel, picks the
 * "Workshops" row and applies it, expecting only the workshop session to remain. The helpers look
 * up the two lists and read their adapter counts.
 */
package app.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;
import stubserver.StubServer;

/**
 * On the Agenda tab (default platform) the filter panel lists the sessions' tracks and locations; applying
 * a track narrows the day's list to the sessions of that track.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaFilterTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Format template with two %s hour slots, the start hour and then the end hour; passing
        // the same hour twice gives a half-hour session.
        String day1 = "\"start_time\":\"2027-03-10T%s:00:00Z\",\"end_time\":\"2027-03-10T%s:30:00Z\"";
        // Two sessions with distinct tracks and locations give the filter panel two track rows and
        // two location rows, the four rows waited for after the filter button is clicked.
        server = StubServer.start(0, FeatureTabHost.seedWith("features/agenda/sessions", "["
                + "{\"id\":\"agenda-1\",\"identity\":\"agenda-1\",\"title\":\"Opening keynote\",\"description\":\"\"," + String.format(day1, "09", "09")
                + ",\"tracks\":[{\"id\":\"track-1\",\"title\":\"Main track\"}],\"location\":{\"id\":\"room-1\",\"title\":\"Hall A\"}},"
                + "{\"id\":\"agenda-2\",\"identity\":\"agenda-2\",\"title\":\"Workshop on engines\",\"description\":\"\"," + String.format(day1, "14", "14")
                + ",\"tracks\":[{\"id\":\"track-2\",\"title\":\"Workshops\"}],\"location\":{\"id\":\"room-2\",\"title\":\"Room 2\"}}]"));
        System.setProperty("plato.base_url", server.baseUrl());
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
    }

    @After
    public void tearDown() {
        // Cleared in tearDown so a later test does not reach a stopped server through the leftover
        // base URL.
        System.clearProperty("plato.base_url");
        server.stop();
    }

    @Test
    public void aTrackChosenInTheFilterNarrowsTheList() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("agenda");
        AppCompatActivity activity = FeatureTabHost.show(tab);
        // count() returns -1 until the list and its adapter exist, so the wait keeps polling
        // instead of failing on a null view.
        assertTrue(FeatureTabHost.waitFor(() -> count(sessions(activity)) == 2, 20000));

        // The filter panel's rows appear in the RecyclerView with id list inside the tab's own
        // view, which filters() reads.
        tab.getView().findViewById(R.id.filterButton).performClick();
        // Tracks, then locations.
        assertTrue(FeatureTabHost.waitFor(() -> count(filters(tab)) == 4 && filters(tab).getChildCount() == 4, 20000));
        // The loop clicks each laid-out row titled "Workshops". The seed has one such track, so
        // exactly one row is clicked. The earlier wait on getChildCount() ensures the row is laid
        // out and not only counted by the adapter.
        for (int i = 0; i < filters(tab).getChildCount(); i++) {
            if ("Workshops".equals(((TextView) filters(tab).getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                filters(tab).getChildAt(i).performClick();
            }
        }
        tab.getView().findViewById(R.id.apply).performClick();

        // Both the adapter count and the laid-out child count are checked, because the adapter can
        // report one item before the list has laid out its rows.
        assertTrue("only the workshop is left", FeatureTabHost.waitFor(() -> count(sessions(activity)) == 1
                && sessions(activity).getChildCount() == 1, 20000));
        // The one remaining row must be the seeded agenda-2 session, the one on the Workshops
        // track.
        assertEquals("Workshop on engines", ((TextView) sessions(activity).getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    private static RecyclerView sessions(AppCompatActivity activity) {
        return activity.findViewById(R.id.sessions_listView);
    }

    private static RecyclerView filters(BaseStarterFragment tab) {
        return tab.getView().findViewById(R.id.list);
    }

    private static int count(RecyclerView list) {
        // -1 marks "list or adapter not ready yet", kept apart from 0, which would mean an empty
        // list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
