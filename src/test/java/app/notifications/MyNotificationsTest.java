/*
 * Drives the my_notifications home tab, a TimelineFragment, against the rule's signed-in server.
 * It waits for the layout, then fires the swipe-to-refresh listener to fetch the summaries and
 * checks the two rows. It taps the first row and checks three things: the post screen it opens,
 * the read record ItemFeature keeps, and the dimmed row once back on the inbox. Each later check
 * needs the rows, the tap or the return that comes before it, so the steps keep this order.
 */
package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.posts.PostModalActivity;
import io.aida.plato.app.R;

/** The MyNotifications tab lists the stand-in server's activity summaries; opening one opens its post and marks it read (dimmed). */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationsTest {
    /**
     * A JUnit rule, so the server that signedIn() builds is set up before and torn down after the
     * test.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void theInboxListsTheSummariesAndOpeningOneMarksItRead() throws Exception {
        // homeTab looks the tab up by its feature key, and the instanceof check pins that this key
        // yields the timeline fragment whose list and swipe layout the test reads.
        BaseStarterFragment fragment = FeatureTabHost.homeTab("my_notifications");
        assertTrue(fragment instanceof TimelineFragment);
        FeatureTabHost.show(fragment);
        // waitFor gets the condition and a 20000 ms limit, and its boolean feeds the assertion;
        // each null check keeps the later calls in the condition from dereferencing a view or
        // adapter that is not there yet.
        assertTrue("the layout shows", FeatureTabHost.waitFor(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.list) != null && list(fragment).getAdapter() != null, 20000));
        // The user pulls to refresh (the start's sync does the same fetch).
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection and invoked directly, as a finished pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        // Two rows, one per summary: the first row's name text leads with one liker and also holds
        // another liker and the post's text, while the second row starts with a different liker.
        assertTrue("both summaries show", FeatureTabHost.waitFor(() -> list(fragment).getChildCount() == 2, 20000));
        String likes = ((TextView) list(fragment).getChildAt(0).findViewById(R.id.name)).getText().toString();
        assertTrue(likes, likes.startsWith("Grace") && likes.contains("Alan") && likes.contains("Welcome to the event!"));
        assertTrue(((TextView) list(fragment).getChildAt(1).findViewById(R.id.name)).getText().toString().startsWith("Katherine"));

        // getNextStartedActivity takes the intent off Robolectric's queue, so a later lookup would
        // not see this one again.
        list(fragment).getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the post is opened", started);
        assertEquals(PostModalActivity.class.getName(), started.getComponent().getClassName());
        // The item_id extra names the post the summary is about, here the first timeline item.
        assertEquals("timeline-1", started.getStringExtra("item_id"));
        // Opening it records the summary as read (the app's ItemFeature store of seen notifications).
        io.aida.plato.models.ItemNotification seen = new app.feature.ItemFeature(RuntimeEnvironment.getApplication(), "my_notifications",
                FeatureTabHost.LEVEL).findItem("1p://timeline/timeline-1");
        assertNotNull("the summary is stored as read", seen);
        assertTrue(seen.getNotification().getTopLikers().get(0).getFirstName().equals("Grace"));
        // After the return, the first row must reach alpha 0.8 (read) while the second keeps full
        // alpha 1; the delta of 0 asks for an exact float match.
        FeatureTabHost.comeBack();
        assertTrue("back on the inbox, the read summary is dimmed", FeatureTabHost.waitFor(() -> list(fragment).getChildAt(0).getAlpha() == 0.8f, 20000));
        assertEquals(1f, list(fragment).getChildAt(1).getAlpha(), 0f);
    }

    /**
     * Assumes the view exists; callers wait for it first.
     */
    private static RecyclerView list(BaseStarterFragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }
}
