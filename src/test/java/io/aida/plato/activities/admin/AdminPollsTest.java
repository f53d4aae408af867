/*
 * Tests the admin polls screens reached from the timeline's admin button. polls() walks the
 * timeline, the admin grid and its second tile, Polls, then builds AdminPollsModalActivity from
 * the started intent. The drafts and sent tabs are the pager's FragmentTabAdapter fragments at
 * index 0 and 1. One test publishes the first draft and expects 3 published polls on the server
 * and in the sent tab. The other points plato.base_url at an address nothing answers before
 * opening the sent tab, and expects its loading gone and an Error. toast.
 */
package io.aida.plato.activities.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.feature2.FragmentTabAdapter;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;

/**
 * The admin grid's Polls tile lists the feature's draft polls; one is published by its Publish button
 * (polls/{id}/publish) and then shows among the published polls, which the Sent tab, tapped, lists. A list whose
 * fetch fails hides its loading and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminPollsTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void anAdminPublishesADraftPoll() throws Exception {
        AdminPollsModalActivity lists = polls();
        BaseStarterFragment drafts = ((FragmentTabAdapter) ((ViewPager) lists.findViewById(R.id.pager)).getAdapter()).getFragments().get(0);
        assertTrue("the two drafts show", FeatureTabHost.waitFor(() -> drafts.getView() != null
                && drafts.getView().findViewById(R.id.list) != null
                && ((RecyclerView) drafts.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        TextView publish = ((RecyclerView) drafts.getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.publish_button);
        assertEquals("the publish button has its word", "Publish", publish.getText().toString());
        publish.performClick();
        // Reaching 3 published polls on the server shows the publish request has landed.
        assertTrue("the draft is published", FeatureTabHost.waitFor(() -> published().length() == 3, 20000));
        ((TabLayout) lists.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        BaseStarterFragment sent = ((FragmentTabAdapter) ((ViewPager) lists.findViewById(R.id.pager)).getAdapter()).getFragments().get(1);
        // Child count shows rows were laid out, and the adapter's item count shows all 3 arrived,
        // because only visible rows become children.
        assertTrue("the Sent tab lists the published ones", FeatureTabHost.waitFor(() -> sent.getView() != null
                && sent.getView().findViewById(R.id.list) != null
                && ((RecyclerView) sent.getView().findViewById(R.id.list)).getChildCount() > 0
                && ((RecyclerView) sent.getView().findViewById(R.id.list)).getAdapter().getItemCount() == 3, 20000));
    }

    @Test
    public void aFetchThatFailsHidesTheLoadingAndSaysSo() throws Exception {
        AdminPollsModalActivity lists = polls();
        BaseStarterFragment drafts = ((FragmentTabAdapter) ((ViewPager) lists.findViewById(R.id.pager)).getAdapter()).getFragments().get(0);
        // The drafts are waited for first, so their fetch finishes against the live server before
        // the base URL is changed.
        assertTrue("the two drafts show", FeatureTabHost.waitFor(() -> drafts.getView() != null && drafts.getView().findViewById(R.id.list) != null
                && ((RecyclerView) drafts.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        // Only the sent tab's fetch, started by the tab click below, is expected to use this
        // address and fail.
        System.setProperty("plato.base_url", "http://127.0.0.1:1"); // nothing answers
        ((TabLayout) lists.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        BaseStarterFragment sent = ((FragmentTabAdapter) ((ViewPager) lists.findViewById(R.id.pager)).getAdapter()).getFragments().get(1);
        // The hidden loading container and the toast must both hold in the same poll. A fetch that
        // hid its loading without saying so, or the reverse, fails the wait.
        assertTrue("the loading ends and the error shows", FeatureTabHost.waitFor(() -> sent.getView() != null
                && sent.getView().findViewById(R.id.loading_container) != null
                && sent.getView().findViewById(R.id.loading_container).getVisibility() == View.GONE
                && "Error.".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /** The admin grid's Polls tile, tapped: the drafts and sent polls. */
    private static AdminPollsModalActivity polls() throws Exception {
        BaseStarterFragment timeline = FeatureTabHost.homeTab("timeline");
        AppCompatActivity host = FeatureTabHost.show(timeline);
        assertTrue("the admin button shows", FeatureTabHost.waitFor(() -> timeline.getView() != null
                && timeline.getView().findViewById(R.id.fab_admin) != null, 20000));
        timeline.getView().findViewById(R.id.fab_admin).performClick();
        AdminModalActivity admin = Robolectric.buildActivity(AdminModalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView grid = admin.findViewById(R.id.list);
        // Polls is the grid's second tile, so at least 2 children are needed before index 1 is
        // read.
        assertTrue(FeatureTabHost.waitFor(() -> grid.getChildCount() >= 2, 10000));
        assertEquals("Polls", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(admin).getNextStartedActivity();
        assertEquals(AdminPollsModalActivity.class.getName(), started.getComponent().getClassName());

        return Robolectric.buildActivity(AdminPollsModalActivity.class, started).setup().get();
    }

    /** The published polls on the stand-in server. */
    private static JSONArray published() {
        try {
            // Reads the published polls at features/polls/polls/published for
            // FeatureTabHost.LEVEL. Failures are rethrown unchecked instead of becoming an empty
            // array.
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/polls/polls/published"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
