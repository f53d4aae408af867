/*
 * Tests the breakout-session modal in two ways: reached from a tap in the event home's upcoming
 * sessions, and opened directly with an item id the server lacks. setUp sets a system property and
 * empties Robolectric's queue of started intents, so a later getNextStartedActivity sees only the
 * intent from the tap; tearDown clears the property again. sessions and rooms look the lists up
 * afresh on every call, since the tests poll them through waitFor while views are still being
 * built.
 */
package io.aida.plato.activities.lannelix.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.pair.EventHomeTest;
import io.aida.plato.app.R;

/**
 * A breakout session (stream_source 6) tapped in the event home's upcoming sessions opens
 * LannelixBreakoutSessionModalActivity; it loads the session, joins its rooms (features/{f}/rooms?session_id=) and
 * searches them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakoutSessionTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Before
    public void setUp() {
        System.setProperty("plato.event_home_platform", "true");
        // The loop has an empty body: each call pops one queued intent, and it stops once the
        // queue returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    @After
    public void tearDown() {
        // Cleared after each test so the property does not carry into other tests in the same JVM.
        System.clearProperty("plato.event_home_platform");
    }

    @Test
    public void aBreakoutSessionOfTheEventHomeListsItsRoomsAndFindsOneByName() throws Exception {
        Activity home = EventHomeTest.open("DevCon 2031");
        // The wait ends only once exactly two session rows are laid out; the second row is the one
        // checked and tapped.
        assertTrue(FeatureTabHost.waitFor(() -> sessions(home) != null && sessions(home).getChildCount() == 2, 20000));
        assertEquals("Compilers in practice", FeatureTabHost.text(sessions(home).getChildAt(1), R.id.title));
        sessions(home).getChildAt(1).performClick();
        // The intent is read from the home activity's shadow, which recorded the tap's
        // startActivity call.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(LannelixBreakoutSessionModalActivity.class.getName(), opened.getComponent().getClassName());

        LannelixBreakoutSessionModalActivity modal = Robolectric.buildActivity(LannelixBreakoutSessionModalActivity.class, opened).setup().get();
        // getChildCount counts laid-out rows, so the adapter must be set and both rooms drawn
        // before the first row is read.
        assertTrue("the session's two rooms are listed", FeatureTabHost.waitFor(() -> rooms(modal) != null
                && rooms(modal).getAdapter() != null && rooms(modal).getChildCount() == 2, 20000));
        assertEquals("Table A: parsing", FeatureTabHost.text(rooms(modal).getChildAt(0), R.id.name));
        assertEquals("Taken 1", FeatureTabHost.text(rooms(modal).getChildAt(0), R.id.taken));

        // The search button reveals the text field; typing "code" matches only the second room's
        // name, so the wait is for a single row bearing that name.
        modal.findViewById(R.id.search).performClick();
        ((EditText) modal.findViewById(R.id.text)).setText("code");
        assertTrue(FeatureTabHost.waitFor(() -> rooms(modal).getChildCount() == 1
                && "Table B: code generation".equals(FeatureTabHost.text(rooms(modal).getChildAt(0), R.id.name)), 20000));
    }

    @Test
    public void aSessionTheServerDoesNotKnowShowsTheRetryOverlayAndJoinsNoRoom() throws Exception {
        // The organisation is fetched for the level first because this test opens the modal
        // directly, without the event home.
        FeatureTabHost.organisation(EventHomeTest.DEVCON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LannelixBreakoutSessionModalActivity.class);
        intent.putExtra("level", EventHomeTest.DEVCON.toJson());
        // An item id the server does not have, so loading the session fails.
        intent.putExtra("item_id", "devcon-404");
        intent.putExtra("feature_id", "agenda");
        LannelixBreakoutSessionModalActivity modal = Robolectric.buildActivity(LannelixBreakoutSessionModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> modal.findViewById(R.id.retry_overlay) != null
                && modal.findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE, 20000));
        // A condition that is never true makes waitFor simply pause for 1 s, giving any late room
        // load time to arrive before the check.
        FeatureTabHost.waitFor(() -> false, 1000);
        // A null adapter shows that no room list was ever set on the view.
        assertNull("no rooms without the session", rooms(modal).getAdapter());
    }

    private static RecyclerView sessions(Activity home) {
        View root = FeatureTabHost.modalContent(home);
        // modalContent can be null before the home shows its content; the null goes back so the
        // caller's wait keeps polling.
        return root == null ? null : root.findViewById(R.id.upcoming_sessions_list);
    }

    private static RecyclerView rooms(LannelixBreakoutSessionModalActivity modal) {
        return modal.findViewById(R.id.list);
    }
}
