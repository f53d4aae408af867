package app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.config.OrganisationLevel;
import app.feature2.FeatureFragmentFactory;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;
import stubserver.StubServer;

/** F7 (first step): the "Challenges" home tab (FeatureFragmentFactory -> ChallengeTasksFragment2) lists the server's challenges, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTabTest {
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
    public void theChallengesTabListsTheServersChallenges() throws Exception {
        BaseStarterFragment tab = (BaseStarterFragment) FeatureFragmentFactory.INSTANCE.createFragment(app, level, organisation.getFeatureById("challenges"));
        assertTrue(tab instanceof ChallengeTasksFragment2);
        FeatureTabHost.show(tab);
        assertTrue("the challenges show", FeatureTabHost.waitFor(() -> titles(tab).size() == 2, 20000));
        assertEquals("[Challenges item 1, Challenges item 2]", titles(tab).toString());
    }

    private static List<String> titles(BaseStarterFragment tab) {
        List<String> texts = new ArrayList<>();
        if (tab.getView() == null) return texts;
        RecyclerView list = tab.getView().findViewById(R.id.list);
        if (list == null) return texts;
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }
}
