package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.feature2.FeatureTabHost;
import app.feature2.FragmentTabAdapter;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;

/**
 * The Social tab shows the wall's published tweets and Instagram posts (approved tab); a moderator (the admin) sees
 * the waiting ones in the pending tab and publishes one there, which the server then lists as published.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTabsTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void theWallShowsThePostsAndAModeratorPublishesOne() throws Exception {
        BaseStarterFragment tabs = FeatureTabHost.homeTab("social");
        assertTrue(tabs instanceof SocialTabsFragment);
        FeatureTabHost.show(tabs);
        assertTrue("the admin gets the pending and approved tabs", FeatureTabHost.waitFor(() -> tabs.getView() != null
                && tabs.getView().findViewById(R.id.pager) != null && pages(tabs) != null && pages(tabs).getCount() == 2, 20000));

        BaseStarterFragment approved = pages(tabs).getItem(1);
        approved.requestContent();
        assertEquals(2, shown(approved));
        assertTrue(text(approved, 0).contains("Great opening keynote!"));
        assertTrue(text(approved, 1).contains("The venue at night"));

        BaseStarterFragment pending = pages(tabs).getItem(0);
        assertEquals(2, shown(pending));
        assertTrue(text(pending, 0).contains("Waiting for the workshop"));
        list(pending).getChildAt(0).findViewById(R.id.delete).performClick();
        assertTrue("the tweet is published on the server", FeatureTabHost.waitFor(
                () -> published().contains("Waiting for the workshop"), 20000));
        assertTrue("it leaves the pending tab", FeatureTabHost.waitFor(() -> list(pending).getChildCount() == 1, 10000));
        assertEquals(3, new JSONArray(published()).length());

        // Back on the wall, the approved tab offers the new post behind its new-items button.
        FeatureTabHost.comeBack();
        Button newItems = approved.getView().findViewById(R.id.new_data);
        assertTrue("the new-items button shows", FeatureTabHost.waitFor(newItems::isShown, 20000));
        newItems.performClick();
        // It comes below the two already shown: the person scrolls down to it.
        list(approved).scrollToPosition(2);
        assertTrue("the approved tab lists the published tweet", FeatureTabHost.waitFor(() -> text(approved,
                list(approved).getChildCount() - 1).contains("Waiting for the workshop"), 10000));
    }

    private static FragmentTabAdapter pages(BaseStarterFragment tabs) {
        return (FragmentTabAdapter) ((ViewPager) tabs.getView().findViewById(R.id.pager)).getAdapter();
    }

    /** Pulls the tab to refresh (as the user does) and answers how many cards it shows then. */
    private static int shown(BaseStarterFragment tab) throws Exception {
        assertTrue("the tab's list shows", FeatureTabHost.waitFor(() -> tab.getView() != null && list(tab) != null
                && list(tab).getAdapter() != null, 20000));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Until the refresh ends, its answer can still replace the list (and undo a later change).
        FeatureTabHost.waitFor(() -> !swipe.isRefreshing() && list(tab).getChildCount() >= 2, 20000);
        return list(tab).getChildCount();
    }

    private static RecyclerView list(BaseStarterFragment tab) {
        return tab.getView().findViewById(R.id.list);
    }

    private static String text(BaseStarterFragment tab, int i) {
        return ((TextView) list(tab).getChildAt(i).findViewById(R.id.top_description)).getText().toString();
    }

    private String published() {
        try {
            return FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/social/social/published");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
