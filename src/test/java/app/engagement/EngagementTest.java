/*
 * Drives the Engagement feature end to end under Robolectric against the test server the rule
 * starts. The first test builds the home tab, waits for its six cards and follows a post contest
 * tap into FeatureItemModalActivity. The other two tests start FeatureItemModalActivity directly
 * with an item id and check whether it forwards to a screen of a given kind or shows the retry
 * overlay. Every wait goes through FeatureTabHost.waitFor, which advances the main looper in 50 ms
 * steps and returns false on timeout rather than throwing, so each wait sits inside assertTrue
 * with a message naming what never appeared.
 */
package app.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;

/**
 * The Engagement tab (FeatureFragmentFactory -> EngagementItemsFragment) shows the feature's items as cards of their
 * kind; a tapped post contest opens its timeline (FeatureItemModalActivity -> TimelineFragment) with the posts. An item
 * opened by id (EngagementFragment, i.e. app.engagement.PollFragment) opens the screen of its kind and closes; an unknown
 * one shows the retry overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {
    /**
     * withOrganisation starts a fresh StubServer before each test, points plato.base_url at it and
     * fetches the organisation at FeatureTabHost.LEVEL, but signs no one in. The cards and posts
     * checked below come from that server's seed.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();

    @Test
    public void theTabShowsTheItemsAndAPostContestOpensItsPosts() throws Exception {
        // homeTab fetches the organisation, looks up the feature with id "engagement" and asks
        // FeatureFragmentFactory for its fragment. The instanceof check pins which fragment class
        // that feature's type maps to.
        BaseStarterFragment tab = FeatureTabHost.homeTab("engagement");
        assertTrue(tab instanceof EngagementItemsFragment);
        AppCompatActivity host = FeatureTabHost.show(tab);
        // The wait needs both an item count of 6 and more than one laid-out child, because the
        // adapter can report its items before any rows exist, and children 0 and 1 are read next.
        // The list is looked up again on each poll because the fragment's view may not exist yet.
        assertTrue("the items show", FeatureTabHost.waitFor(() -> list(tab.getView()) != null
                && list(tab.getView()).getAdapter() != null && list(tab.getView()).getAdapter().getItemCount() == 6 && list(tab.getView()).getChildCount() > 1, 20000));
        RecyclerView cards = list(tab.getView());
        assertEquals("Which lunch did you like best?", FeatureTabHost.text(cards.getChildAt(0), R.id.question));
        assertEquals("Venue pulse", FeatureTabHost.text(cards.getChildAt(1), R.id.title));
        // card() searches only attached children, so the list is first scrolled to its last
        // position (index 5 of the 6 items) to lay out the contest cards.
        cards.scrollToPosition(5);
        // A one-element array lets the lambda hand out the card it found, since a lambda may only
        // capture effectively final locals.
        View[] contestCard = new View[1];
        assertTrue("the post contests show", FeatureTabHost.waitFor(() -> (contestCard[0] = card(cards, "Best booth photo")) != null
                && card(cards, "Caption the keynote") != null, 5000));

        // The click records an activity start on the host instead of launching it. The intent must
        // name the modal class and carry force_feature_type and item_id, which together select the
        // contest screen.
        contestCard[0].performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("PostContest", opened.getStringExtra("force_feature_type"));
        assertEquals("contest-1", opened.getStringExtra("item_id"));
        // The recorded intent is not launched on its own, so the modal is built from it here.
        // setup() runs create, start and resume, which lets its fragment begin loading.
        FeatureItemModalActivity contest = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        // The wait needs exactly two posts in the adapter and at least one laid-out row, because
        // child 0 is read after it.
        assertTrue("the contest's posts show", FeatureTabHost.waitFor(() -> {
            RecyclerView posts = contest.findViewById(R.id.list);
            return posts != null && posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2 && posts.getChildCount() > 0;
        }, 20000));
        RecyclerView posts = contest.findViewById(R.id.list);
        assertEquals("Our booth at the entrance #contest", FeatureTabHost.text(posts.getChildAt(0), R.id.top_description));
    }

    @Test
    public void anItemOpenedByIdOpensTheScreenOfItsKind() throws Exception {
        // item() gives the modal the same extras a home tab gets (level, feature_id "engagement",
        // feature_type "Engagement") plus the item id under test.
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, item("engagement-survey-1")).setup().get();
        // Finishing is the sign that the item loaded and the modal handed off. The forwarded
        // intent is then read from the modal's own shadow.
        assertTrue("it closes once the item is loaded", FeatureTabHost.waitFor(modal::isFinishing, 20000));
        Intent opened = shadowOf(modal).getNextStartedActivity();
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
        // The forwarded intent reopens the same modal class with the item's kind forced to
        // "Surveys", and carries the original item_id and feature_id over.
        assertEquals("Surveys", opened.getStringExtra("force_feature_type"));
        assertEquals("engagement-survey-1", opened.getStringExtra("item_id"));
        assertEquals("engagement", opened.getStringExtra("feature_id"));
    }

    @Test
    public void anUnknownItemShowsTheRetryOverlay() throws Exception {
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, item("no-such-item")).setup().get();
        assertTrue("the retry overlay shows", FeatureTabHost.waitFor(() -> {
            View retry = modal.findViewById(R.id.retry_overlay);
            return retry != null && retry.getVisibility() == View.VISIBLE;
        }, 20000));
        // Once the overlay shows, the modal must still be open and must have started nothing. A
        // failed lookup therefore neither closes the screen nor forwards.
        assertTrue(!modal.isFinishing());
        assertEquals(null, shadowOf(modal).getNextStartedActivity());
    }

    /**
     * The intent targets FeatureItemModalActivity in the application context. Its extras come from
     * FeatureTabHost.arguments, with item_id added last.
     */
    private static Intent item(String itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        intent.putExtras(FeatureTabHost.arguments("engagement", "Engagement"));
        intent.putExtra("item_id", itemId);
        return intent;
    }

    /** The post contest card with this title, if it is laid out. */
    private static View card(RecyclerView cards, String title) {
        // The loop walks only the currently attached children. A child without a
        // post_contest_title view is another kind of card and is skipped before
        // FeatureTabHost.text reads it, because text() would fail on a missing view.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View view = cards.getChildAt(i).findViewById(R.id.post_contest_title);
            if (view != null && FeatureTabHost.text(cards.getChildAt(i), R.id.post_contest_title).equals(title)) return cards.getChildAt(i);
        }
        // Null means the card is not laid out yet, which the caller's waitFor treats as a reason
        // to poll again.
        return null;
    }

    /**
     * Returns null while the fragment has no view, so the polls above can call it before the view
     * is created.
     */
    private static RecyclerView list(View root) {
        return root == null ? null : root.findViewById(R.id.list);
    }
}
