/*
 * Opens an event's home the way a user does, by tapping its card in the container_my_events tab,
 * and checks what EventHomeModalActivity shows. Each test turns on the event-home platform through
 * a system property before any tab is built, and tearDown clears it. setUp also drains activities
 * already queued, so started() sees only the one the tap starts. The static open helpers are
 * public and can be called from other test classes to reach an event home by the same path. One
 * test points the base URL at a port where nothing answers, to show that a failed event fetch
 * closes the home with an error toast.
 */
package app.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity;
import io.aida.plato.app.R;
import run.Screens;

/**
 * The event home on the event-home platform: an event tapped in the my-events tab (EventsListingFragment's
 * Upcoming or My events list) opens EventHomeModalActivity, which shows the event's header, its upcoming sessions, its
 * speakers two to a card and its exhibitors; a signed-in member is offered the lounge, a visitor the registration form.
 */
@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {
    /**
     * Public so other test classes can address the same event's level.
     */
    public static final OrganisationLevel DEVCON = OrganisationLevel.forOrganisation("1", "1", "101");
    /**
     * The rule's server starts with no one signed in: the member tests call signIn first, and the
     * visitor test depends on there being no session.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before any tab is built, because the tab and home read the platform from this
        // property.
        System.setProperty("plato.event_home_platform", "true");
        // Drains intents that earlier work left queued, so the first one peeked after a tap is the
        // one that tap started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.event_home_platform");
    }

    @Test
    public void anEventTappedInUpcomingOpensItsHome() throws Exception {
        // Signs a member in at the host level before the tab loads, which is why the home later
        // offers the lounge rather than registration.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        Activity home = open("DevCon 2031");

        // Sessions and exhibitors each show two rows, and speakers show two cards because three
        // speakers packed two to a card need 3 / 2 rounded up = 2 cards.
        assertTrue("sessions, speakers and exhibitors show", FeatureTabHost.waitFor(() -> list(FeatureTabHost.modalContent(home), R.id.exhibitors_list) != null
                && list(FeatureTabHost.modalContent(home), R.id.upcoming_sessions_list).getChildCount() == 2
                && list(FeatureTabHost.modalContent(home), R.id.speakers_list).getChildCount() == 2
                && list(FeatureTabHost.modalContent(home), R.id.exhibitors_list).getChildCount() == 2, 20000));
        View root = FeatureTabHost.modalContent(home);
        assertEquals("DevCon 2031", FeatureTabHost.text(root, R.id.title));
        assertEquals("Three days of talks, workshops and an expo hall.", FeatureTabHost.text(root, R.id.event_description));
        assertEquals("Opening keynote", FeatureTabHost.text(list(root, R.id.upcoming_sessions_list).getChildAt(0), R.id.title));
        // Three speakers, two to a card: the second card's second half stays empty.
        View second = list(root, R.id.speakers_list).getChildAt(1);
        // The second card's first half holds the third speaker. Its other half is INVISIBLE, not
        // GONE, so it still takes its space in the card.
        assertEquals("Alan Turing", FeatureTabHost.text(second, R.id.first_speaker_name));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.second_speaker_card).getVisibility());
        assertEquals("Apollo Software", FeatureTabHost.text(list(root, R.id.exhibitors_list).getChildAt(0), R.id.exhibitor_name));
        Button lounge = root.findViewById(R.id.register_button);
        assertEquals("  Lounge", lounge.getText().toString());
        assertTrue(lounge.isEnabled());
    }

    @Test
    public void anEventTappedInMyEventsOpensItsHome() throws Exception {
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        // The same member path through the My events list, which open() switches to before
        // searching for the card.
        Activity home = open(R.id.my_events_list, "DevCon 2031");
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(home) != null && FeatureTabHost.modalContent(home).findViewById(R.id.title) != null
                && "DevCon 2031".equals(FeatureTabHost.text(FeatureTabHost.modalContent(home), R.id.title)), 20000));
    }

    @Test
    public void aVisitorIsOfferedTheRegistration() throws Exception {
        Activity home = open("DevCon 2031");
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(home).findViewById(R.id.register_button) != null
                && FeatureTabHost.text(FeatureTabHost.modalContent(home), R.id.register_button).equals("Register"), 20000));
        FeatureTabHost.modalContent(home).findViewById(R.id.register_button).performClick();
        // No one signed in: the home reopens itself after the login, forwarding to the registration.
        Intent pending = io.aida.plato.Plato.Companion.getPendingIntent();
        // The pending intent is what reopens the home after login, and its forward_to extra names
        // the registration step.
        assertNotNull(pending);
        assertEquals("Register", pending.getStringExtra("forward_to"));
        // Cleared because the pending intent lives on a static companion and would otherwise carry
        // into later tests.
        io.aida.plato.Plato.Companion.setPendingIntent(null);
    }

    @Test
    public void anEventThatCannotBeFetchedClosesItsHome() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("container_my_events");
        FeatureTabHost.show(tab);
        View devcon = card(tab, R.id.upcoming_events_list, "DevCon 2031");
        // Set only after the card is listed, so the tab loaded from the working server and only
        // the fetch after the tap meets the dead address.
        System.setProperty("plato.base_url", "http://127.0.0.1:1"); // nothing answers
        devcon.performClick();
        Activity home = started();
        // With the fetch failed, the home finishes itself and shows a toast starting with Oops!.
        assertTrue("the screen closes", FeatureTabHost.waitFor(home::isFinishing, 20000));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Oops!"));
    }

    /** The event home of the named event, as a person opens it: its card tapped in the events listing's Upcoming tab. */
    public static Activity open(String event) throws Exception {
        return open(R.id.upcoming_events_list, event);
    }

    /** The event home of the named event, its card tapped in the events listing's list (Upcoming, or My events). */
    public static Activity open(int list, String event) throws Exception {
        // A fresh tab for each call, and the card is searched for only once that tab's listing has
        // loaded.
        BaseStarterFragment tab = FeatureTabHost.homeTab("container_my_events");
        FeatureTabHost.show(tab);
        // Upcoming is the list shown first, so My events needs its tab tapped, once the tab's view
        // exists.
        if (list == R.id.my_events_list) {
            assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.my_events_tab) != null, 20000));
            tab.getView().findViewById(R.id.my_events_tab).performClick();
        }
        card(tab, list, event).performClick();
        return started();
    }

    private static View card(BaseStarterFragment tab, int id, String event) throws InterruptedException {
        View[] card = new View[1];
        // Rescans the visible rows each time the condition is checked because the list may still
        // be filling; if two rows match, the last one wins.
        assertTrue(event + " is listed", FeatureTabHost.waitFor(() -> {
            RecyclerView events = list(tab.getView(), id);
            for (int i = 0; events != null && i < events.getChildCount(); i++) {
                if (FeatureTabHost.text(events.getChildAt(i), R.id.event_name).equals(event)) card[0] = events.getChildAt(i);
            }
            return card[0] != null;
        }, 20000));
        return card[0];
    }

    /** The event home that the tapped card opens (after the signed-in user's sync with the event). */
    private static Activity started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Peeks rather than takes, so the intent stays queued after the class check for
        // followStarted.
        assertTrue("the event home opens", FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        assertEquals(EventHomeModalActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        return Screens.followStarted();
    }

    private static RecyclerView list(View root, int id) {
        // A null root gives null, so waitFor conditions can call this before the modal content
        // exists.
        return root == null ? null : (RecyclerView) root.findViewById(id);
    }
}
