/*
 * Robolectric tests of a live-streamed session opened the way the event-home agenda opens it:
 * open() builds LannelixSessionModalActivity for agenda-4. The admin test waits for the join
 * button to become visible and enabled, and checks that the raise-hand icon stays gone. The
 * attendee test toggles the raised hand and sends a clap reaction, reading the server's
 * session_live_users and session_reactions to confirm both arrived. hand() polls the server for
 * user id "2" and returns -1 while that entry cannot be read.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity;
import io.aida.plato.app.R;

/**
 * A session streamed live (stream_source 1), opened from the event-home platform's agenda, plays
 * through StreamSessionPresenter: an admin joins the stream's channel with the token the server hands out
 * (token_for_stream); an attendee raises and lowers their hand (session_live_users/{u}/raise_hand, lower_hand) and
 * sends reactions (session_reactions).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {
    /**
     * Prefix for agenda-4's sub-collections; the trailing slash lets collection names be appended
     * directly.
     */
    private static final String SESSION = "features/agenda/sessions/agenda-4/";
    /**
     * This rule already loads the organisation, so the tests only sign in.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();

    @Test
    public void anAdminJoinsTheStreamWithTheServersToken() throws Exception {
        // Signs in as the admin; the attendee test signs in as a different user.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        LannelixSessionModalActivity modal = open();
        assertTrue("the stream's channel is joined", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.bJoin) != null
                && modal.findViewById(R.id.bJoin).getVisibility() == View.VISIBLE && modal.findViewById(R.id.bJoin).isEnabled(), 20000));
        // The raise-hand control is hidden for the admin.
        assertEquals(View.GONE, modal.findViewById(R.id.ivRaiseHand).getVisibility());
    }

    @Test
    public void anAttendeeRaisesAndLowersTheirHandAndReacts() throws Exception {
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        LannelixSessionModalActivity modal = open();
        assertTrue(FeatureTabHost.waitFor(() -> modal.findViewById(R.id.ivRaiseHand) != null
                && modal.findViewById(R.id.ivRaiseHand).getVisibility() == View.VISIBLE, 20000));

        modal.findViewById(R.id.ivRaiseHand).performClick();
        // Also waits for the icon to be enabled again, so the second click is not made while the
        // first request is still pending.
        assertTrue("the hand is raised on the server", FeatureTabHost.waitFor(() -> hand() == 1
                && modal.findViewById(R.id.ivRaiseHand).isEnabled(), 20000));
        // A second click toggles the hand back, so the server value goes from 1 to 0.
        modal.findViewById(R.id.ivRaiseHand).performClick();
        assertTrue("and lowered", FeatureTabHost.waitFor(() -> hand() == 0, 20000));

        // The reaction buttons are reached through the reactions button, so it is clicked first.
        modal.findViewById(R.id.session_reactions_button).performClick();
        modal.findViewById(R.id.reaction_clap).performClick();
        assertTrue("the reaction reaches the server", FeatureTabHost.waitFor(() -> FeatureTabHost.count(SESSION + "session_reactions") == 1, 20000));
        // Only one reaction is stored, so its kind is read from index 0.
        assertEquals("clap", new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, SESSION + "session_reactions"))
                .getJSONObject(0).getString("kind"));
    }

    /** The session modal as the event-home platform's agenda opens it. */
    private static LannelixSessionModalActivity open() {
        // Extras match what the event-home agenda passes: the level, the session and feature ids,
        // and the chrome flags.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LannelixSessionModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("item_id", "agenda-4");
        intent.putExtra("feature_id", "agenda");
        intent.putExtra("hide_toolbar", true);
        intent.putExtra("hide_status_bar", true);
        intent.putExtra("no_close", true);
        // setup() drives the activity through create, start and resume before the test reads its
        // views.
        return Robolectric.buildActivity(LannelixSessionModalActivity.class, intent).setup().get();
    }

    /** Grace's raise_hand in the session's live users, -1 while she has none. */
    private static int hand() {
        // Any failure counts as "not there yet", for example a collection that does not exist or a
        // body that is not a JSON array. The value then stays -1 and waitFor keeps polling.
        try {
            JSONArray users = new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, SESSION + "session_live_users"));
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                // Ids are compared as strings; "2" is the attendee this test signs in.
                if (user.getString("id").equals("2")) return user.getInt("raise_hand");
            }
        } catch (Throwable e) {
            // not there yet
        }
        return -1;
    }
}
