package app.myevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.config.OrganisationLevel;
import app.feature.OrganisationFeature;
import app.feature.OrganisationRepository;
import app.feature.UserService;
import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.lannelix.container.my_events.LannelixJoinEventActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;

/**
 * The join-event screen: a code (typed in any case) names an event; the event is stored as joined, cached under
 * its own level, the signed-in user is fetched in the event (their session there) and the event opens on its event
 * home; an unknown code shows the error and lets the user try again.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinEventTest {
    // The join screen opens behind a login (AuthGuard.requireLogin in the events listing).
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private Application app;
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Screens that an earlier test's leftover requests started (Robolectric keeps one instrumentation) are not this test's.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private LannelixJoinEventActivity open() {
        Intent intent = new Intent(app, LannelixJoinEventActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
        return Robolectric.buildActivity(LannelixJoinEventActivity.class, intent).setup().get();
    }

    @Test
    public void aCodeOpensItsEvent() throws Exception {
        LannelixJoinEventActivity activity = open();
        ((EditText) activity.findViewById(R.id.event_code)).setText("devcon");
        activity.findViewById(R.id.join).performClick();

        // Screens that an earlier test's late answers start (its splash) are passed over.
        Intent[] started = new Intent[1];
        assertTrue("the event opens", FeatureTabHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals("io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity"), 20000));
        Intent opened = started[0];
        assertTrue(opened.getStringExtra("level"), opened.getStringExtra("level").contains("\"101\""));
        assertTrue(activity.isFinishing());
        List<String> joined = new ArrayList<>();
        for (Network org : new OrganisationFeature(app, level.getOrganisationId(), level).getJoinedOrganisations()) joined.add(org.getName());
        assertTrue(joined.toString(), joined.contains("DevCon 2031"));
        OrganisationLevel devcon = OrganisationLevel.forOrganisation("1", "1", "101");
        assertEquals("DevCon 2031", new OrganisationRepository(app, devcon).getCachedOrganisation().getName());
        assertEquals("ada@example.com", new UserService(app, devcon).currentUser().getEmail());
    }

    @Test
    public void anUnknownCodeShowsTheErrorAndLetsTheUserRetry() throws Exception {
        LannelixJoinEventActivity activity = open();
        ((EditText) activity.findViewById(R.id.event_code)).setText("nope");
        Button join = activity.findViewById(R.id.join);
        join.performClick();
        assertEquals(false, join.isEnabled()); // no second request while the first runs

        assertTrue("the join button comes back", FeatureTabHost.waitFor(join::isEnabled, 20000));
        assertEquals(1.0f, join.getAlpha(), 0.0f);
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
