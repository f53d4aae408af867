/*
 * Tests the Blogs list fragment on its own. show() builds a BlogsFragment with the blogs feature
 * arguments, attaches it through FeatureTabHost and waits for both seeded cards. Each test then
 * acts on a card and checks both the server, through serverGet on collection paths, and the list.
 * Waits go through FeatureTabHost.waitFor because the list and server answers arrive later.
 * likes() turns a failed read into zero, so it can be polled before the collection exists.
 */
package app.blog;

import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;

/**
 * The "Blogs" feature lists the published blogs from the server (title, writer, text); tapping like on a card
 * sends the like to the server (features/blogs/blogs/{identity}/like), which keeps it, and the card shows the count.
 * An admin's delete (long press, Delete, yes) takes the blog off the server and the list; a cover is shared through
 * the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogsFragmentTest {
    /**
     * Each test gets a signed-in server; level is the organisation level that every server read
     * below uses.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void theBlogsTabShowsTheBlogsOfTheServer() throws Exception {
        BlogsFragment blogs = show();
        RecyclerView list = list(blogs);
        // Joining both titles makes the check independent of card order, and the joined string is
        // the failure message, so a failure shows what was listed.
        String shown = text(list.getChildAt(0), R.id.title) + " / " + text(list.getChildAt(1), R.id.title);
        assertTrue(shown, shown.contains("Blogs item 1"));
        assertTrue(shown, shown.contains("Blogs item 2"));
        assertEquals("Ada Lovelace", text(list.getChildAt(0), R.id.name));
        assertTrue(text(list.getChildAt(0), R.id.content), text(list.getChildAt(0), R.id.content).contains("notes from the venue"));
        // No likes yet: the count is blank and the likers line is hidden.
        assertEquals("", text(list.getChildAt(0), R.id.like_count));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.likers_text).getVisibility());
    }

    @Test
    public void aLikeReachesTheServer() throws Exception {
        BlogsFragment blogs = show();
        RecyclerView list = list(blogs);
        View card = null;
        // The loop keeps the last child whose title matches; with distinct titles exactly one
        // does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.title).equals("Blogs item 1")) card = list.getChildAt(i);
        }
        card.findViewById(R.id.like).performClick();

        // The like is checked twice on the server: the likes collection must hold one entry by
        // user 1, and the blog record's likes count must be 1.
        assertTrue("the server keeps the like", FeatureTabHost.waitFor(() -> likes("blogs-1") == 1, 20000));
        JSONArray likes = new JSONArray(get("features/blogs/blogs/blogs-1/likes"));
        assertEquals("1", likes.getJSONObject(0).getString("user_id"));
        JSONObject stored = new JSONObject(get("features/blogs/blogs/blogs-1"));
        assertEquals(1, stored.getJSONObject("likes").getInt("count"));
        // The card is updated from the server's answer: one like, by Ada.
        assertTrue("the card shows the like", FeatureTabHost.waitFor(() -> {
            // The card is found by title again on each poll rather than kept from before the
            // click.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (text(row, R.id.title).equals("Blogs item 1")) return text(row, R.id.like_count).equals("1");
            }
            return false;
        }, 20000));
    }

    @Test
    public void aDeletedBlogLeavesTheList() throws Exception {
        BlogsFragment blogs = show();
        RecyclerView list = list(blogs);
        View card = text(list.getChildAt(0), R.id.title).equals("Blogs item 1") ? list.getChildAt(0) : list.getChildAt(1);
        // A long press opens the bottom sheet of actions; its children are read as TextViews, and
        // the one reading Delete is clicked, which raises the confirmation dialog.
        card.performLongClick();
        ViewGroup sheet = (ViewGroup) ((BottomSheetLayout) blogs.getView().findViewById(R.id.bottomsheet)).getSheetView();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (((TextView) sheet.getChildAt(i)).getText().toString().equals("Delete")) sheet.getChildAt(i).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The server's blog collection must drop from 2 to 1 and the adapter count must follow,
        // leaving Blogs item 2 as the first row.
        assertTrue("the server drops the blog", FeatureTabHost.waitFor(() -> FeatureTabHost.count("features/blogs/blogs") == 1, 20000));
        assertTrue("the list drops the blog", FeatureTabHost.waitFor(() -> list.getAdapter().getItemCount() == 1, 20000));
        assertEquals("Blogs item 2", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void aBlogsCoverIsSharedThroughTheAppsFileProvider() throws Exception {
        // Restarts the server with a cover on the first seeded blog and signs in again, then shows
        // a fresh fragment without show(), whose wait for two laid-out cards could fail here.
        server.restart(FeatureTabHost.seedEdited(seed -> seed.getAsJsonObject("collections").getAsJsonArray("features/blogs/blogs")
                .get(0).getAsJsonObject().add("cover", JsonParser.parseString("[\"{base}/images/blogs/1.png\"]"))));
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        BlogsFragment blogs = new BlogsFragment();
        blogs.setArguments(FeatureTabHost.arguments("blogs", "Blogs"));
        FeatureTabHost.show(blogs);
        // The cover makes the first card tall, so it may be the only one laid out.
        assertTrue("the blog with the cover shows", FeatureTabHost.waitFor(() -> list(blogs) != null
                && list(blogs).getChildCount() > 0 && text(list(blogs).getChildAt(0), R.id.title).equals("Blogs item 1"), 20000));
        View card = list(blogs).getChildAt(0);
        ImageView cover = card.findViewById(R.id.image);
        assertTrue("the cover shows", FeatureTabHost.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable, 20000));
        card.findViewById(R.id.share).performClick();

        Intent shared = shadowOf(blogs.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("image/*", shared.getType());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        FeatureTabHost.assertSharedThroughProvider(stream);
    }

    /**
     * Setup for the tests that expect both seeded blogs laid out; it returns once the list has two
     * children.
     */
    private BlogsFragment show() throws InterruptedException {
        BlogsFragment blogs = new BlogsFragment();
        blogs.setArguments(FeatureTabHost.arguments("blogs", "Blogs"));
        FeatureTabHost.show(blogs);
        assertTrue("two blog cards show", FeatureTabHost.waitFor(() -> list(blogs) != null
                && list(blogs).getChildCount() == 2, 20000));
        return blogs;
    }

    /**
     * Counts a blog's likes on the server, returning 0 on any read or parse failure so a poll
     * keeps trying.
     */
    private int likes(String id) {
        try {
            return new JSONArray(get("features/blogs/blogs/" + id + "/likes")).length();
        } catch (Throwable e) {
            return 0;
        }
    }

    private static RecyclerView list(BlogsFragment fragment) {
        // Null while the fragment has no view yet, which the polls read as not ready.
        return fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.list);
    }

    /**
     * Reads a server path at this test's level and returns the body as a string.
     */
    private String get(String path) throws Exception {
        return FeatureTabHost.serverGet(level, path);
    }
}
