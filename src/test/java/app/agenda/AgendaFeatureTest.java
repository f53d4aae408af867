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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.OrganisationLevel;
import app.feature.ResultCallback;
import app.feature.SessionsService;
import app.feature2.FeatureFragmentFactory;
import app.feature2.FeatureTabHost;
import app.sessions.SessionsFragment;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;
import io.aida.plato.models.Sessions;
import stubserver.StubServer;

/**
 * C1 on the default platform: the home tab of the "Agenda" feature is the sessions list, which shows the sessions
 * the feature sync stored from the stand-in server (features/agenda/sessions), and tapping one opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaFeatureTest {
    private StubServer server;
    private Application app;
    private final OrganisationLevel level = FeatureTabHost.LEVEL;
    private Network organisation;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        organisation = FeatureTabHost.organisation(level);
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.base_url");
        server.stop();
    }

    @Test
    public void theAgendaTabListsTheSyncedSessionsAndOpensOne() throws Exception {
        // What the feature sync does for the agenda: fetch the published sessions into the cache.
        AtomicReference<Sessions> synced = new AtomicReference<>();
        new SessionsService(app, "agenda", level).fetchRemote(new ResultCallback<Sessions>() {
            @Override public void onError(List<String> errors) {}
            @Override public void onSuccess(Sessions sessions) { synced.set(sessions); }
        });
        assertTrue(FeatureTabHost.waitFor(() -> synced.get() != null, 20000));
        assertEquals(2, synced.get().size());

        BaseStarterFragment tab = FeatureFragmentFactory.INSTANCE.createFragment(app, level, organisation.getFeatureById("agenda"));
        assertTrue("not on the event-home platform the agenda is the sessions list", tab instanceof SessionsFragment);
        AppCompatActivity activity = FeatureTabHost.show(tab);

        assertTrue("both sessions are listed", FeatureTabHost.waitFor(() -> list(tab) != null && list(tab).getAdapter() != null
                && list(tab).getAdapter().getItemCount() == 2 && list(tab).getChildCount() > 0, 20000));
        assertEquals("Opening keynote", title(list(tab), 0));
        list(tab).scrollToPosition(1);
        assertTrue(FeatureTabHost.waitFor(() -> "Workshop on engines".equals(title(list(tab), list(tab).getChildCount() - 1)), 20000));

        list(tab).getChildAt(list(tab).getChildCount() - 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping a session opens it", opened);
        assertEquals("agenda-2", opened.getStringExtra("item_id"));
        assertEquals("agenda", opened.getStringExtra("feature_id"));
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static RecyclerView list(BaseStarterFragment fragment) {
        return fragment.getView() == null ? null : fragment.getView().findViewById(R.id.sessions_listView);
    }
}
