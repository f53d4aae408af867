/*
 * Covers writing a blog from the Blogs tab. openNewBlog() shows the tab, waits for its add button
 * and the two seeded blogs, taps add and builds the started PostNewBlogActivity, keeping the tab
 * in a field for later checks. blogs() reads the published collection from the server and returns
 * an empty array when the read fails, so polls on its length can start before the server answers.
 */
package app.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.blog.PostNewBlogActivity;
import io.aida.plato.app.R;

/**
 * The Blogs tab's add button opens PostNewBlogActivity; a title and text sent from it make a published blog on the
 * server and, back on Blogs, is listed; a blog without a title is refused and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBlogTest {
    /**
     * Each test gets a signed-in server holding two published blogs, the starting count both tests
     * check against.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    private static JSONArray blogs() {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/blogs/blogs/published"));
        } catch (Throwable e) {
            return new JSONArray();
        }
    }

    /**
     * Set by openNewBlog() and read after the new screen closes, to compare the list before and
     * after coming back.
     */
    private BlogsFragment tab;

    /** Taps the Blogs tab's add button and opens the screen it asks for. */
    private PostNewBlogActivity openNewBlog() throws Exception {
        tab = (BlogsFragment) FeatureTabHost.homeTab("blogs");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue("the add button and the two blogs show", FeatureTabHost.waitFor(() -> tab.getView() != null
                && tab.getView().findViewById(R.id.addButton) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        tab.getView().findViewById(R.id.addButton).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PostNewBlogActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(PostNewBlogActivity.class, opened).setup().get();
    }

    @Test
    public void aBlogWrittenOnTheNewBlogScreenIsPublished() throws Exception {
        PostNewBlogActivity screen = openNewBlog();
        ((EditText) screen.findViewById(R.id.blog_title)).setText("Day two recap");
        ((EditText) screen.findViewById(R.id.blog_content)).setText("Workshops all afternoon.");
        // The action button sends the form; the published count going from 2 to 3 shows the blog
        // arrived, and the new entry is then found by its title.
        screen.findViewById(R.id.action).performClick();
        assertTrue("the blog is published on the server", FeatureTabHost.waitFor(() -> blogs().length() == 3, 20000));
        JSONObject written = null;
        JSONArray all = blogs();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("title").equals("Day two recap")) written = all.getJSONObject(i);
        }
        assertNotNull(written);
        assertEquals("Workshops all afternoon.", written.getString("content"));
        assertTrue("the screen closes", FeatureTabHost.waitFor(screen::isFinishing, 5000));

        // The list still holds two items until comeBack() returns to the tab; only then must it
        // show three.
        RecyclerView list = tab.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        FeatureTabHost.comeBack();
        assertTrue("back on Blogs, the new blog is listed", FeatureTabHost.waitFor(() -> list.getAdapter().getItemCount() == 3, 20000));
    }

    @Test
    public void aBlogWithoutATitleIsRefused() throws Exception {
        PostNewBlogActivity screen = openNewBlog();
        ((EditText) screen.findViewById(R.id.blog_content)).setText("No title here.");
        screen.findViewById(R.id.action).performClick();
        // A wait on a condition that never holds pauses for 2 seconds, giving any send time to
        // happen, before checking that the server still has two blogs and the screen is still
        // open.
        FeatureTabHost.waitFor(() -> false, 2000);
        assertEquals(2, blogs().length());
        assertTrue(!screen.isFinishing());
    }
}
