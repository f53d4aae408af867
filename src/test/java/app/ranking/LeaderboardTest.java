/*
 * Builds the leaderboard home tab through FeatureFragmentFactory, and a team's
 * LeaderboardModalActivity from a hand-made intent, and compares the rows each ViewPager page
 * shows with the server's rankings. setUp signs in after the server rule has started, because this
 * class uses the plain server rule rather than the signed-in one. pager, page and rows read the
 * tab's ViewPager, the page fragment at a position from its FragmentTabAdapter, and the text of
 * one view id in each laid-out row. These helpers return null or an empty list until the views
 * exist, which keeps the waitFor conditions false instead of throwing.
 */
package app.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import app.config.OrganisationLevel;
import app.feature2.FeatureFragmentFactory;
import app.feature2.FragmentTabAdapter;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.leaderboards.LeaderboardModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;

/**
 * The "Leaderboard" home tab (FeatureFragmentFactory -> MultiLeaderboardFragment) shows the rankings the server
 * computes from its users: teams by their users' points, all-time by points, monthly by monthly points; a team's
 * leaderboard (LeaderboardModalActivity) shows only that team's users.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    /**
     * Unlike the other tests, the rule here gives a server without a signed-in user; the sign-in
     * happens in setUp.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private Application app;
    private final OrganisationLevel level = FeatureTabHost.LEVEL;
    private Network organisation;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The organisation is loaded from the server for this level; the first test takes the
        // leaderboard feature from it and the second takes the team list.
        organisation = FeatureTabHost.organisation(level);
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
    }

    @Test
    public void theLeaderboardTabShowsTheServersRankings() throws Exception {
        BaseStarterFragment tab = (BaseStarterFragment) FeatureFragmentFactory.INSTANCE.createFragment(app, level, organisation.getFeatureById("leaderboard"));
        assertTrue(tab instanceof MultiLeaderboardFragment);
        FeatureTabHost.show(tab);
        assertTrue("the tabs show", FeatureTabHost.waitFor(() -> pager(tab) != null && pager(tab).getAdapter() != null, 20000));
        TabLayout tabs = tab.getView().findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Three tabs, Teams, All Time and Monthly; the second test expects the Teams tab to be
        // absent.
        assertEquals(3, tabs.getTabCount());
        assertEquals("All Time", tabs.getTabAt(1).getText().toString());

        // Teams first: Red (Ada 120 + Katherine 70) before Blue (Grace 90 + Alan 80).
        assertTrue("the teams show", FeatureTabHost.waitFor(() -> rows(page(tab, 0), R.id.name).size() == 2, 20000));
        // Each page is read through its position in the adapter, so pages 1 and 2 are checked only
        // after select has moved the pager to them.
        assertEquals("[Red Team, Blue Team]", rows(page(tab, 0), R.id.name).toString());
        assertEquals("[1, 2]", rows(page(tab, 0), R.id.rank).toString());
        // Team points are sums of their users' points: Red 120 + 70 = 190 and Blue 90 + 80 = 170,
        // which puts Red at rank 1.
        assertEquals("[190, 170]", rows(page(tab, 0), R.id.points).toString());

        // All time: the users by points, with the server's ranks.
        select(tab, 1);
        assertTrue("the all-time ranking shows", FeatureTabHost.waitFor(() -> rows(page(tab, 1), R.id.name).size() == 4, 20000));
        assertEquals("[Ada, Grace, Alan, Katherine]", rows(page(tab, 1), R.id.name).toString());
        assertEquals("[1, 2, 3, 4]", rows(page(tab, 1), R.id.rank).toString());
        assertEquals("[120, 90, 80, 70]", rows(page(tab, 1), R.id.points).toString());

        // Monthly: by monthly points.
        select(tab, 2);
        assertTrue("the monthly ranking shows", FeatureTabHost.waitFor(() -> rows(page(tab, 2), R.id.name).size() == 4, 20000));
        // Monthly order differs from all-time order: Ada, first with 120 points overall, ranks
        // third here with 15 monthly points.
        assertEquals("[Grace, Alan, Ada, Katherine]", rows(page(tab, 2), R.id.name).toString());
        assertEquals("[40, 25, 15, 5]", rows(page(tab, 2), R.id.points).toString());
    }

    @Test
    public void aTeamsLeaderboardShowsOnlyItsUsers() throws Exception {
        Intent intent = new Intent(app, LeaderboardModalActivity.class);
        // The modal gets the level as JSON, the feature id, and one team's JSON text as extras.
        intent.putExtra("level", level.toJson());
        intent.putExtra("feature_id", "leaderboard");
        // Team index 1 of the organisation is the Blue Team, which is why Grace and Alan are
        // expected below.
        intent.putExtra("team", organisation.getTeams().get(1).toString());
        LeaderboardModalActivity modal = Robolectric.buildActivity(LeaderboardModalActivity.class, intent).setup().get();
        // The modal hosts the leaderboard fragment in a container whose id comes from the
        // organization module's R class.
        MultiLeaderboardFragment tab = (MultiLeaderboardFragment) modal.getSupportFragmentManager().findFragmentById(io.aida.plato.organization.R.id.fragment_container);
        assertTrue("the tabs show", FeatureTabHost.waitFor(() -> pager(tab) != null && pager(tab).getAdapter() != null, 20000));
        // Opened from a team: no Teams tab, the users of Blue Team only.
        assertEquals(2, ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabCount());
        assertTrue("the team's users show", FeatureTabHost.waitFor(() -> rows(page(tab, 0), R.id.name).size() == 2, 20000));
        assertEquals("[Grace, Alan]", rows(page(tab, 0), R.id.name).toString());
    }

    /** The user picks a tab; the pager asks its page for its content. */
    private static void select(BaseStarterFragment tab, int position) throws InterruptedException {
        pager(tab).setCurrentItem(position);
    }

    private static ViewPager pager(BaseStarterFragment tab) {
        return tab.getView() == null ? null : (ViewPager) tab.getView().findViewById(R.id.pager);
    }

    private static BaseStarterFragment page(BaseStarterFragment tab, int position) {
        // This assumes pager(tab) already has a FragmentTabAdapter; callers only reach it after
        // the "the tabs show" wait.
        return ((FragmentTabAdapter) pager(tab).getAdapter()).getItem(position);
    }

    private static List<String> rows(BaseStarterFragment page, int id) {
        List<String> texts = new ArrayList<>();
        // A page without a view, or a view without its list, yields an empty list, so size checks
        // inside waitFor stay false instead of throwing.
        if (page == null || page.getView() == null) return texts;
        RecyclerView list = page.getView().findViewById(R.id.list);
        if (list == null) return texts;
        // getChildCount counts only the row views currently laid out, so the expected sizes assume
        // every ranked row is laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
