package io.aida.plato.activities.lannelix.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;
import stubserver.StubServer;

/**
 * C4 breakout room: a breakout session (stream_source 6) opens LannelixBreakoutSessionModalActivity as the event home
 * opens it (P06's EventHomeFragment); it loads the session, joins its rooms (features/{f}/rooms?session_id=) and
 * searches them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakoutSessionTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.base_url");
        server.stop();
    }

    @Test
    public void aBreakoutSessionListsItsRoomsAndFindsOneByName() throws Exception {
        LannelixBreakoutSessionModalActivity modal = open("agenda-3");
        assertTrue("the session's two rooms are listed", FeatureTabHost.waitFor(() -> rooms(modal) != null
                && rooms(modal).getAdapter() != null && rooms(modal).getChildCount() == 2, 20000));
        assertEquals("Table A: engines", FeatureTabHost.text(rooms(modal).getChildAt(0), R.id.name));
        assertEquals("Taken 1", FeatureTabHost.text(rooms(modal).getChildAt(0), R.id.taken));

        modal.findViewById(R.id.search).performClick();
        ((EditText) modal.findViewById(R.id.text)).setText("looms");
        assertTrue(FeatureTabHost.waitFor(() -> rooms(modal).getChildCount() == 1
                && "Table B: looms".equals(FeatureTabHost.text(rooms(modal).getChildAt(0), R.id.name)), 20000));
    }

    @Test
    public void aSessionTheServerDoesNotKnowShowsTheRetryOverlayAndJoinsNoRoom() throws Exception {
        LannelixBreakoutSessionModalActivity modal = open("agenda-404");
        assertTrue(FeatureTabHost.waitFor(() -> modal.findViewById(R.id.retry_overlay) != null
                && modal.findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE, 20000));
        FeatureTabHost.waitFor(() -> false, 1000);
        assertNull("no rooms without the session", rooms(modal).getAdapter());
    }

    /** The breakout modal as the event home's session list opens it. */
    private static LannelixBreakoutSessionModalActivity open(String sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LannelixBreakoutSessionModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("item_id", sessionId);
        intent.putExtra("feature_id", "agenda");
        intent.putExtra("hide_toolbar", true);
        intent.putExtra("hide_status_bar", true);
        intent.putExtra("no_close", true);
        return Robolectric.buildActivity(LannelixBreakoutSessionModalActivity.class, intent).setup().get();
    }

    private static RecyclerView rooms(LannelixBreakoutSessionModalActivity modal) {
        return modal.findViewById(R.id.list);
    }
}
