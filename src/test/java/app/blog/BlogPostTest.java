/*
 * Exercises a single blog screen under Robolectric. One test reaches it from the Blogs tab's list;
 * the others build FeatureItemModalActivity directly, with IntentExtrasBuilder extras naming the
 * blogs feature and an item id. Each step waits through FeatureTabHost.waitFor for the view or
 * server counter it needs, then follows a started intent by building the next activity from it.
 * Server state is checked with FeatureTabHost.count on collection paths. The share test first
 * restarts the server from an edited seed and signs in again before opening the screen.
 */
package app.blog;

import static app.feature2.FeatureTabHost.count;
import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.app.R;

/**
 * A tap on a blog of the Blogs tab opens it (FeatureItemModalActivity / BlogPostFragment): its view is recorded on
 * the server (blogs/{id}/view), a like reaches the server, and the comment button opens the comments of the blog,
 * where a comment reaches the server. A blog's place opens on the location screen (LocationModalActivity). A blog the
 * server does not have ends in the retry overlay. A blog's cover is shared through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogPostTest {
    /**
     * Starts a signed-in server for each test; the share test's restart() replaces it with one
     * built from an edited seed.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aTappedBlogOpensAndItsViewLikeAndCommentReachTheServer() throws Exception {
        // homeTab returns the Blogs tab fragment as the home would create it, and show() attaches
        // it to a host activity whose started intents are read below.
        BlogsFragment blogs = (BlogsFragment) FeatureTabHost.homeTab("blogs");
        AppCompatActivity host = FeatureTabHost.show(blogs);
        assertTrue("two blog cards show", FeatureTabHost.waitFor(() -> blogs.getView() != null
                && blogs.getView().findViewById(R.id.list) != null
                && ((RecyclerView) blogs.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = blogs.getView().findViewById(R.id.list);
        // The two cards may come in either order, so the card titled Blogs item 1 is picked from
        // the first two children.
        View card = text(list.getChildAt(0), R.id.title).equals("Blogs item 1") ? list.getChildAt(0) : list.getChildAt(1);
        card.performClick();
        // The test expects the started intent right after the click, with no wait; it is then run
        // by building the modal from it.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());

        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        assertTrue("the blog screen shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.likers_text) != null, 20000));
        // The blog's own views (the modal's toolbar has a title too).
        View root = (View) modal.findViewById(R.id.likers_text).getParent();
        // Opening the blog must record exactly one view on the server; a second view record would
        // also fail the count.
        assertTrue("the blog shows", FeatureTabHost.waitFor(() -> "Blogs item 1".equals(text(root, R.id.title)), 20000));
        assertEquals("Ada Lovelace", text(root, R.id.name));
        assertTrue("the view is recorded on the server",
                FeatureTabHost.waitFor(() -> count("features/blogs/blogs/blogs-1/view") == 1, 20000));

        // The server's like counter must reach one before the shown count is checked, and that
        // count is read from the blog's own root.
        root.findViewById(R.id.like).performClick();
        assertTrue("the like reaches the server", FeatureTabHost.waitFor(() -> count("features/blogs/blogs/blogs-1/likes") == 1, 20000));
        assertTrue("the like count shows", FeatureTabHost.waitFor(() -> "1".equals(text(root, R.id.like_count)), 20000));

        // The comment button starts CommentsModalActivity from the modal, so its intent is read
        // from the modal's shadow, not the host's.
        root.findViewById(R.id.comment).performClick();
        Intent comments = shadowOf(modal).getNextStartedActivity();
        assertNotNull(comments);
        assertEquals(CommentsModalActivity.class.getName(), comments.getComponent().getClassName());
        CommentsModalActivity commentsModal = Robolectric.buildActivity(CommentsModalActivity.class, comments).setup().get();
        assertTrue("the comment list shows", FeatureTabHost.waitFor(() -> commentsModal.findViewById(R.id.comments_list) != null
                && commentsModal.findViewById(R.id.comments_list).getVisibility() == View.VISIBLE, 20000));
        // The comment is sent by the editor's done action, not by a button, after which the
        // server's comment collection for blogs-1 must hold one entry.
        EditText field = commentsModal.findViewById(R.id.comment_edit);
        field.setText("Nice notes!");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the comment reaches the server",
                FeatureTabHost.waitFor(() -> count("features/blogs/blogs/blogs-1/comments") == 1, 20000));
    }

    @Test
    public void aBlogsPlaceOpensOnTheLocationScreen() throws Exception {
        // Loads blogs-1 by id, and its seeded place, Harbour Hall, must show under the content
        // view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "blogs")
                .putString("item_id", "blogs-1").applyExtras();
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();
        assertTrue("the blog's place shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.location_title) != null
                && "Harbour Hall".equals(text(modal.findViewById(android.R.id.content), R.id.location_title)), 20000));
        // A tap on the place container starts LocationModalActivity; the address is then searched
        // from that screen's decor view.
        modal.findViewById(R.id.location_container).performClick();
        Intent opened = shadowOf(modal).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LocationModalActivity.class.getName(), opened.getComponent().getClassName());
        LocationModalActivity venue = Robolectric.buildActivity(LocationModalActivity.class, opened).setup().get();
        assertTrue("the location screen shows the address", FeatureTabHost.waitFor(() -> venue.findViewById(R.id.location_address) != null
                && "2 Harbour Road".equals(text(venue.getWindow().getDecorView(), R.id.location_address)), 20000));
    }

    @Test
    public void aBlogsCoverIsSharedThroughTheAppsFileProvider() throws Exception {
        // The edited seed gives the first blog a cover image path and turns on show_share in the
        // config of the feature at index 5 of the organisation's features.
        server.restart(FeatureTabHost.seedEdited(seed -> {
            seed.getAsJsonObject("collections").getAsJsonArray("features/blogs/blogs").get(0).getAsJsonObject()
                    .add("cover", JsonParser.parseString("[\"{base}/images/blogs/1.png\"]"));
            // The blog screen shows its share button where the feature's settings ask for it.
            seed.getAsJsonObject("organisation").getAsJsonArray("features").get(5).getAsJsonObject()
                    .getAsJsonObject("config").addProperty("show_share", true);
        }));
        // After the restart the test signs in again and fetches the organisation against the new
        // server before the screen opens.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "blogs")
                .putString("item_id", "blogs-1").applyExtras();
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();
        // Share is tapped only once the button is shown and the image view holds a BitmapDrawable,
        // meaning the cover has loaded.
        assertTrue("the cover shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.share) != null && modal.findViewById(R.id.share).isShown()
                && ((ImageView) modal.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable, 20000));
        modal.findViewById(R.id.share).performClick();

        // The share intent's stream URI goes to assertSharedThroughProvider, which checks it
        // against the app's FileProvider.
        Uri stream = shadowOf(modal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        FeatureTabHost.assertSharedThroughProvider(stream);
    }

    @Test
    public void aBlogTheServerDoesNotHaveShowsTheRetryOverlay() throws Exception {
        // An id the server does not have makes the load fail: the retry overlay must become
        // visible and the content container must stay gone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "blogs")
                .putString("item_id", "no-such-blog").applyExtras();
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();
        View root = modal.findViewById(android.R.id.content);
        assertTrue("the retry overlay shows", FeatureTabHost.waitFor(() -> root.findViewById(R.id.retry_overlay) != null
                && root.findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, root.findViewById(R.id.container).getVisibility());
    }
}
