/*
 * Robolectric tests that show SessionsAgendaFragment through FeatureTabHost and wait for its
 * per-day session lists to fill from the server. They then check what a row shows, how track
 * filters posted on the EventBus narrow the first day, and what a tap opens for a signed-in user
 * and for a visitor. dayList reaches through the fragment's pager and the page fragment its
 * adapter holds to find that day's list. It returns null while any of those layers is missing, so
 * the polling lambdas can call it before the pager is laid out. Every check on loaded content is
 * polled with a time limit, because the lists fill asynchronously.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity;
import app.feature2.FragmentTabAdapter;
import de.greenrobot.event.EventBus;
import io.aida.plato.app.R;
import io.aida.plato.models.ColoredTitle;
import io.aida.plato.models.LocationList5;
import io.aida.plato.models.ModelList;

/**
 * The "Agenda" feature (event-home layout) shows the sessions the stand-in server publishes
 * (features/agenda/sessions), one tab per day, and tapping a session opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsAgendaFragmentTest {
    /**
     * The rule gives each test a server that already holds an organisation; whether a user is
     * signed in is left to each test.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();
    /**
     * Set in setUp and read only by the visitor test, which looks at activities started through
     * the application rather than the hosting activity.
     */
    private Application app;
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Must run before the fragment is shown. The visitor test leaves it out, and that alone
     * changes what a tapped session opens.
     */
    private void logIn() throws Exception {
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
    }

    private static SessionsAgendaFragment agenda() {
        SessionsAgendaFragment fragment = new SessionsAgendaFragment();
        // The bundle FeatureTabHost builds for feature id "agenda" and title "Agenda" gets a
        // "layout" key added on top before the fragment reads it.
        android.os.Bundle args = FeatureTabHost.arguments("agenda", "Agenda");
        args.putString("layout", "layout_default");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null at each missing stage: no view yet, no pager, no adapter, too few pages, or a
     * page fragment without a view. For example, day 1 while the adapter counts one page gives
     * null rather than an exception. The cast assumes the pager's adapter is a FragmentTabAdapter.
     */
    private static RecyclerView dayList(SessionsAgendaFragment fragment, int day) {
        if (fragment.getView() == null) return null;
        ViewPager pager = fragment.getView().findViewById(R.id.pager);
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() <= day) return null;
        View page = ((FragmentTabAdapter) pager.getAdapter()).getItem(day).getView();
        return page == null ? null : page.findViewById(R.id.sessionsList);
    }

    /**
     * Builds a one-track ModelList from a JSON object with id, title and color, the shape a
     * TracksAndLocations event carries.
     */
    private static ModelList tracksOf(String id, String title, String color) throws Exception {
        ModelList tracks = new ModelList();
        tracks.add(new ColoredTitle(new org.json.JSONObject()
                .put("id", id).put("title", title).put("color", color)));
        return tracks;
    }

    /**
     * The row is a child index among the rows laid out, not an adapter position.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsTheServersSessionsByDayAndOpensOne() throws Exception {
        logIn();
        SessionsAgendaFragment fragment = agenda();
        AppCompatActivity activity = FeatureTabHost.show(fragment);

        // dayList is called anew on each poll because the page and its list may not exist on the
        // first checks.
        assertTrue("the first day lists its session", FeatureTabHost.waitFor(
                () -> dayList(fragment, 0) != null && dayList(fragment, 0).getChildCount() == 1, 20000));
        TabLayout tabs = fragment.getView().findViewById(R.id.tabs);
        // Two tabs means the server's sessions fall on two days.
        assertEquals("one tab per day", 2, tabs.getTabCount());
        RecyclerView firstDay = dayList(fragment, 0);
        assertEquals("Opening keynote", title(firstDay, 0));
        assertEquals("Hall A", ((TextView) firstDay.getChildAt(0).findViewById(R.id.location)).getText().toString());
        assertEquals("Main track", ((TextView) firstDay.getChildAt(0).findViewById(R.id.trackTitle)).getText().toString());
        // A row whose bottom lies past the list's height would be clipped.
        assertTrue("the row is laid out within the list's height", firstDay.getChildAt(0).getBottom() <= firstDay.getHeight());

        firstDay.getChildAt(0).performClick();

        // Robolectric records the intent instead of launching it, so the next started activity is
        // the one the click asked for.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping the session opens it", opened);
        assertEquals("io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity", opened.getComponent().getClassName());
        // The session is identified to the modal by its item id and the feature id.
        assertEquals("agenda-1", opened.getStringExtra("item_id"));
        assertEquals("agenda", opened.getStringExtra("feature_id"));

        // The session modal of the event-home platform shows the session (SessionFragment).
        LannelixSessionModalActivity modal = Robolectric.buildActivity(LannelixSessionModalActivity.class, opened).setup().get();
        // The modal is built from the recorded intent by hand, since nothing launches it
        // otherwise.
        assertTrue("the session shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.session_title) != null
                && "Opening keynote".equals(((TextView) modal.findViewById(R.id.session_title)).getText().toString()), 20000));
    }

    @Test
    public void aTrackFilterKeepsOnlyThatTracksSessions() throws Exception {
        logIn();
        SessionsAgendaFragment fragment = agenda();
        FeatureTabHost.show(fragment);
        assertTrue(FeatureTabHost.waitFor(
                () -> dayList(fragment, 0) != null && dayList(fragment, 0).getChildCount() == 1, 20000));

        // What the filter screen's Apply posts. The keynote's own track keeps it ...
        EventBus.getDefault().post(new TracksAndLocations(tracksOf("track-1", "Main track", "#3F51B5"), new LocationList5()));
        // The condition never holds, so the call only spends its wait and gives the posted event
        // time to be handled before the counts are read.
        FeatureTabHost.waitFor(() -> false, 500);
        // The keynote's track (track-1) is selected, so its row stays.
        assertEquals(1, dayList(fragment, 0).getChildCount());
        assertEquals("Opening keynote", title(dayList(fragment, 0), 0));

        // ... the "Workshops" track (a second-day session) leaves the first day empty.
        EventBus.getDefault().post(new TracksAndLocations(tracksOf("track-2", "Workshops", "#009688"), new LocationList5()));
        assertTrue("the first day shows nothing of that track", FeatureTabHost.waitFor(
                () -> dayList(fragment, 0).getChildCount() == 0, 20000));
        assertEquals("the filter panel closes on Apply", View.GONE,
                fragment.getView().findViewById(R.id.filterContainer).getVisibility());

        // Clearing the filter (empty selection) brings the session back.
        EventBus.getDefault().post(new TracksAndLocations(new ModelList(), new LocationList5()));
        // An empty track list together with an empty location list counts as no filter.
        assertTrue(FeatureTabHost.waitFor(() -> dayList(fragment, 0).getChildCount() == 1, 20000));
        assertEquals("Opening keynote", title(dayList(fragment, 0), 0));
    }

    @Test
    public void aVisitorTappingASessionIsSentToRegistration() throws Exception {
        // There is no logIn call here, so the fragment is used as a visitor.
        SessionsAgendaFragment fragment = agenda();
        AppCompatActivity activity = FeatureTabHost.show(fragment);
        assertTrue(FeatureTabHost.waitFor(
                () -> dayList(fragment, 0) != null && dayList(fragment, 0).getChildCount() == 1, 20000));

        dayList(fragment, 0).getChildAt(0).performClick();

        // No session screen for a visitor: the event home opens and forwards to its registration, and the login of the
        // organisation's auth mode opens over it (the LevelEvent it posts).
        assertEquals("io.aida.plato.activities.login.email_password.EmailPasswordStartActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each call removes one recorded intent, so this call returns a different launch from the
        // login screen checked above.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity", opened.getComponent().getClassName());
        assertEquals("Register", opened.getStringExtra("forward_to"));
        // The hosting activity recorded no launch of its own, so the session screen itself was
        // never asked for.
        org.junit.Assert.assertNull("the session itself does not open", shadowOf(activity).getNextStartedActivity());
    }
}
