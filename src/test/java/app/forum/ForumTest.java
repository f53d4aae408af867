/*
 * Exercises the Forum tab with Robolectric against a signed-in server, checking both rendered
 * views and the server's stored counts through the statically imported count and text helpers.
 * openFirstPost is the shared path every test starts from. It opens the Sessions category, up
 * votes the keynote post and opens that post's screen, returning its content view. Each test then
 * acts on that screen: a down vote and a comment, a blank comment, or a comment's up vote. POST
 * and COMMENT are the server records under which child collections are counted.
 */
package app.forum;

import static app.feature2.FeatureTabHost.count;
import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.forum.post.MarketplaceHomeFragment;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.forum.ForumCommentsModalActivity;
import io.aida.plato.activities.forum.ForumPostsModalActivity;
import io.aida.plato.app.R;

/**
 * The Forum tab shows the forum's categories; a tapped category lists its posts (ForumPostsModalActivity), a post's
 * up vote reaches the server, and a tapped post opens it with its comments (ForumCommentsModalActivity), where a down
 * vote takes the place of the up vote and a comment reaches the server. A blank comment is refused;
 * a comment's up vote goes to its up_vote.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * Server record paths. Tests append a collection name such as /up_votes or /comments and count
     * what is stored there.
     */
    private static final String POST = "features/forum/posts/forum-post-1";
    private static final String COMMENT = "features/forum/comments/forum-comment-1";
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aCategorysPostIsVotedOnOpenedAndCommented() throws Exception {
        // openFirstPost has already cast one up vote, so the post starts with a vote count of 1
        // and two comments.
        View comments = openFirstPost();
        assertTrue("the post's comments show", FeatureTabHost.waitFor(() -> "2 comments".equals(text(comments, R.id.comments_title)), 20000));
        assertEquals("Slides of the keynote?", text(comments, R.id.timeline_post_title));
        assertEquals("1", text(comments, R.id.vote_count));

        // The down vote must replace the earlier up vote, leaving down_votes at 1 and up_votes at
        // 0. The net shown then goes from 1 to -1, that is 0 up minus 1 down.
        comments.findViewById(R.id.vote_down).performClick();
        assertTrue("the down vote takes the place of the up vote", FeatureTabHost.waitFor(() ->
                count(POST + "/down_votes") == 1 && count(POST + "/up_votes") == 0, 20000));
        assertTrue("the net votes show", FeatureTabHost.waitFor(() -> "-1".equals(text(comments, R.id.vote_count)), 20000));

        EditText field = comments.findViewById(R.id.comment_edit);
        field.setText("See you there");
        // The comment is sent through the DONE editor action, as the keyboard's done key would
        // send it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The two seeded comments plus the new one make 3 on the server, and the title must then
        // follow to "3 comments".
        assertTrue("the comment reaches the server", FeatureTabHost.waitFor(() -> count(POST + "/comments") == 3, 20000));
        assertTrue("the comment is listed", FeatureTabHost.waitFor(() -> "3 comments".equals(text(comments, R.id.comments_title)), 20000));
    }

    @Test
    public void aBlankCommentIsRefused() throws Exception {
        View comments = openFirstPost();
        assertTrue(FeatureTabHost.waitFor(() -> "2 comments".equals(text(comments, R.id.comments_title)), 20000));
        EditText field = comments.findViewById(R.id.comment_edit);
        // Three spaces and no other characters, so the comment is blank.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // There is no state to wait for when nothing should happen, so this waits a fixed 1000 ms
        // for any request to land. The server must still hold only the two seeded comments.
        FeatureTabHost.waitFor(() -> false, 1000);
        assertEquals(2, count(POST + "/comments"));
    }

    @Test
    public void aCommentsUpVoteGoesToItsUpVote() throws Exception {
        View comments = openFirstPost();
        // Both comments must be laid out before one can be picked.
        assertTrue(FeatureTabHost.waitFor(() -> ((RecyclerView) comments.findViewById(R.id.post_comments_list)).getChildCount() == 2, 20000));
        RecyclerView list = comments.findViewById(R.id.post_comments_list);
        // Row order is not assumed, so the card is chosen by its text.
        View card = "Yes, on the event's page.".equals(text(list.getChildAt(0), R.id.top_description)) ? list.getChildAt(0) : list.getChildAt(1);
        // isShown is true only if the button and all its ancestors are visible.
        assertTrue(card.findViewById(R.id.upvote_button).isShown());
        card.findViewById(R.id.upvote_button).performClick();
        // The stand-in server keeps a POST to a path that names no item it holds as a record under that path.
        assertTrue("the up vote reaches the comment's up_vote", FeatureTabHost.waitFor(() -> count(COMMENT + "/up_vote") == 1, 20000));
        // No un_up_vote record may appear, which shows the click counted as an up vote rather than
        // taking one back.
        assertEquals(0, count(COMMENT + "/un_up_vote"));
    }

    /**
     * The Forum tab's Sessions category, its posts (the travel post is filed elsewhere), an up vote on the keynote
     * post's card, then the post opened by a tap; answers the view of the post's screen.
     */
    private View openFirstPost() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("forum");
        assertTrue(tab instanceof MarketplaceHomeFragment);
        AppCompatActivity host = FeatureTabHost.show(tab);
        // The grid must lay out all three categories before the first can be tapped.
        assertTrue("the categories show", FeatureTabHost.waitFor(() -> tab.getView() != null
                && tab.getView().findViewById(R.id.categoryRecycler) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.categoryRecycler)).getChildCount() == 3, 20000));
        RecyclerView grid = tab.getView().findViewById(R.id.categoryRecycler);
        assertEquals("Sessions", text(grid.getChildAt(0), R.id.name));
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ForumPostsModalActivity.class.getName(), opened.getComponent().getClassName());

        // The posts list sits in the modal's content view, which is why it is reached through
        // modalContent rather than the activity.
        ForumPostsModalActivity posts = Robolectric.buildActivity(ForumPostsModalActivity.class, opened).setup().get();
        assertTrue("the category's two posts show", FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(posts) != null
                && FeatureTabHost.modalContent(posts).findViewById(R.id.list) != null
                && ((RecyclerView) FeatureTabHost.modalContent(posts).findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = FeatureTabHost.modalContent(posts).findViewById(R.id.list);
        // keynoteCard picks the card by title, since the order of the two posts is not fixed.
        View card = keynoteCard(list);
        assertEquals("Sessions", text(card, R.id.first_category));
        assertEquals("Questions", text(card, R.id.second_category));

        card.findViewById(R.id.upvote_icon).performClick();
        assertTrue("the up vote reaches the server", FeatureTabHost.waitFor(() -> count(POST + "/up_votes") == 1, 20000));
        // The card is looked up again on each poll instead of reusing the earlier view.
        assertTrue("the card shows it", FeatureTabHost.waitFor(() -> "1".equals(text(keynoteCard(list), R.id.upvote_count)), 20000));

        keynoteCard(list).performClick();
        Intent post = shadowOf(posts).getNextStartedActivity();
        assertNotNull(post);
        assertEquals(ForumCommentsModalActivity.class.getName(), post.getComponent().getClassName());
        // The post's intent is built the same way as the posts screen's, and the post's screen is
        // the view returned.
        ForumCommentsModalActivity modal = Robolectric.buildActivity(ForumCommentsModalActivity.class, post).setup().get();
        assertTrue("the post's screen shows", FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(modal) != null
                && FeatureTabHost.modalContent(modal).findViewById(R.id.comments_title) != null, 20000));
        return FeatureTabHost.modalContent(modal);
    }

    /**
     * Only row 0's title is checked; any other title returns row 1 unchecked. At least two rows
     * must therefore be laid out.
     */
    private static View keynoteCard(RecyclerView list) {
        return text(list.getChildAt(0), R.id.post_title).equals("Slides of the keynote?") ? list.getChildAt(0) : list.getChildAt(1);
    }
}
