/*
 * Opens the event's lounge from the event home's lounge button and checks it against the signed-in
 * test server. The first test covers the joined count and avatar, a like, a new post on the wall,
 * and the lounge group's attendee list. The second points requests at a dead address so a like
 * fails and is rolled back, then restores the server so a second tap succeeds. Every test runs
 * with the event-home system property set and starts with the application's queue of started
 * intents drained.
 */
package app.lounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.pair.EventHomeTest;
import io.aida.plato.activities.lannelix.lounge.AttendeesModalActivity;
import io.aida.plato.activities.lannelix.lounge.LoungeModalActivity;
import io.aida.plato.app.R;
import run.Screens;

/**
 * The event's lounge: the signed-in member's lounge button on the event home opens LoungeModalActivity
 * (LoungeFragment): who joined, the live wall (DordaRioPresenter) where a message is posted and a post liked, and
 * from the joined card the attendees of the event's lounge group (AttendeesModalActivity, LoungeAttendeesPresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class LoungeTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    /**
     * Intents started from any screen are read through this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The property is set before every test and cleared after, so it cannot leak into other
        // test classes.
        System.setProperty("plato.event_home_platform", "true");
        // Drains intents left over from earlier tests, so a later peek sees only what this test
        // started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.event_home_platform");
    }

    @Test
    public void theLoungeShowsTheWallTakesAPostAndALikeAndListsTheLoungeGroup() throws Exception {
        Activity lounge = openLounge();
        View root = FeatureTabHost.modalContent(lounge);
        // Exactly one person has joined, so the first avatar slot shows.
        assertTrue("who joined", FeatureTabHost.waitFor(() -> FeatureTabHost.text(root, R.id.joined_attendees_count).equals("1 People Joined"), 20000));
        assertEquals(View.VISIBLE, root.findViewById(R.id.avatar_1).getVisibility());

        View grace = card(lounge, "Grabbing a coffee by the expo hall, who is around?");
        grace.findViewById(R.id.post_like_icon).performClick();
        // Both the server's like count for the post and the count shown on the card must reach 1.
        assertTrue("the like reaches the server", FeatureTabHost.waitFor(() -> likes("lounge-post-1") == 1
                && FeatureTabHost.text(grace, R.id.post_like_count).equals("1"), 20000));

        ((EditText) root.findViewById(R.id.lounge_live_wall_composer)).setText("Meet at table 4");
        // The wall starts with two posts, so after sending it must hold three.
        root.findViewById(R.id.lounge_live_wall_send_button).performClick();
        assertTrue("the post reaches the server and the wall", FeatureTabHost.waitFor(() -> posts().contains("Meet at table 4")
                && wall(lounge).getAdapter().getItemCount() == 3, 20000));

        root.findViewById(R.id.joined_attendees_container).performClick();
        // Peeking leaves the intent queued for Screens.followStarted to take.
        assertEquals(AttendeesModalActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        Activity attendees = Screens.followStarted();
        // The lounge group has three members; the host comes first with the HOST badge.
        assertTrue("the lounge group's members", FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(attendees) != null
                && list(FeatureTabHost.modalContent(attendees)) != null && list(FeatureTabHost.modalContent(attendees)).getChildCount() == 3, 20000));
        RecyclerView members = list(FeatureTabHost.modalContent(attendees));
        assertEquals("Grace Hopper", FeatureTabHost.text(members.getChildAt(1), R.id.name));
        assertEquals("HOST", FeatureTabHost.text(members.getChildAt(0), R.id.user_badge));
    }

    @Test
    public void aLikeThatFailsIsUndoneAndCanBeTriedAgain() throws Exception {
        Activity lounge = openLounge();
        View grace = card(lounge, "Grabbing a coffee by the expo hall, who is around?");
        // The test relies on the base URL being read when the request is made, since switching it
        // back later takes effect.
        System.setProperty("plato.base_url", "http://127.0.0.1:1"); // nothing answers
        grace.findViewById(R.id.post_like_icon).performClick();
        assertTrue("the error shows", FeatureTabHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Oops!"), 20000));
        // Full opacity and a count of "0" show that the failed like was undone.
        assertEquals(1.0f, grace.findViewById(R.id.post_like_icon).getAlpha(), 0.0f);
        assertEquals("0", FeatureTabHost.text(grace, R.id.post_like_count));

        System.setProperty("plato.base_url", server.baseUrl());
        grace.findViewById(R.id.post_like_icon).performClick();
        // The second tap succeeding shows that the failure left the icon able to be tapped again.
        assertTrue("the second tap likes it", FeatureTabHost.waitFor(() -> likes("lounge-post-1") == 1, 20000));
    }

    /** The lounge as the event home's lounge button opens it, its wall loaded. */
    private Activity openLounge() throws Exception {
        Activity home = EventHomeTest.open("DevCon 2031");
        // For a member, the register button's text reads "  Lounge", with two leading spaces.
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(home) != null
                && FeatureTabHost.modalContent(home).findViewById(R.id.register_button) != null
                && FeatureTabHost.text(FeatureTabHost.modalContent(home), R.id.register_button).equals("  Lounge"), 20000));
        FeatureTabHost.modalContent(home).findViewById(R.id.register_button).performClick();
        assertEquals(LoungeModalActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        Activity lounge = Screens.followStarted();
        // The wall is ready once its two seeded posts are laid out.
        assertTrue("the wall's posts", FeatureTabHost.waitFor(() -> wall(lounge) != null && wall(lounge).getChildCount() == 2, 20000));
        return lounge;
    }

    private static RecyclerView wall(Activity lounge) {
        View root = FeatureTabHost.modalContent(lounge);
        // Returns null until the modal's content exists, so the polls can call it early.
        return root == null ? null : (RecyclerView) root.findViewById(R.id.lounge_live_wall_list);
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.lounge_attendees_list);
    }

    private static View card(Activity lounge, String text) {
        RecyclerView wall = wall(lounge);
        for (int i = 0; i < wall.getChildCount(); i++) {
            if (FeatureTabHost.text(wall.getChildAt(i), R.id.post_text).equals(text)) return wall.getChildAt(i);
        }
        // Throws rather than returning null, so a missing post fails the test at once.
        throw new AssertionError("no card " + text);
    }

    private static String posts() {
        try {
            // Errors turn into an empty string, so contains is false and the poll keeps waiting.
            return FeatureTabHost.serverGet(EventHomeTest.DEVCON, "features/lounge_wall/posts");
        } catch (Exception e) {
            return "";
        }
    }

    private static int likes(String post) {
        try {
            // The likes endpoint returns a JSON array, so its length is the like count; any error
            // counts as 0.
            return new JSONArray(FeatureTabHost.serverGet(EventHomeTest.DEVCON, "features/lounge_wall/posts/" + post + "/likes")).length();
        } catch (Exception e) {
            return 0;
        }
    }
}
