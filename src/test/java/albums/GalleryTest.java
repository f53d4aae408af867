/*
 * Robolectric tests that drive the Gallery flow as a user does, against the server and signed-in
 * user the rule provides. Each test shows AlbumsFragment in a host activity and waits for the
 * album list to fill. It then clicks a row and builds the next activity from the Intent that click
 * started, so every step checks the extras the previous screen put in. firstAlbum and pager share
 * that opening path. likes reads a photo's like count straight from the server's JSON to confirm a
 * tap reached it.
 */
package albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import io.aida.plato.activities.galleries.AlbumModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.app.R;

/**
 * The Gallery feature lists the albums of the stand-in server; tapping one opens AlbumModalActivity with its
 * photos; tapping a photo's like sends it to the server (albums/{a}/gallery_items/{i}/like), which counts it; a comment
 * on it is listed and the album takes the answer as the photo's update.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Held as a JUnit rule, so it is applied around each test method.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to build the server URL of a photo's JSON.
     */
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    private static RecyclerView list(View root) {
        // Returns null while the fragment has no view yet, so waitFor conditions can poll before
        // the view exists.
        return root == null ? null : (RecyclerView) root.findViewById(R.id.list);
    }

    @Test
    public void galleryShowsTheAlbumsOpensOneAndALikeReachesTheServer() throws Exception {
        AlbumsFragment albums = new AlbumsFragment();
        albums.setArguments(FeatureTabHost.arguments("gallery", "Gallery"));
        AppCompatActivity host = FeatureTabHost.show(albums);
        // Waits up to 20000 ms for the asynchronous load to lay out both album rows.
        assertTrue("two album cards show", FeatureTabHost.waitFor(() -> list(albums.getView()) != null
                && list(albums.getView()).getChildCount() == 2, 20000));
        String first = ((TextView) list(albums.getView()).getChildAt(0).findViewById(R.id.title)).getText().toString();
        assertEquals("Day one", first);

        list(albums.getView()).getChildAt(0).performClick();
        // The album click starts from the host activity, so the host's shadow records the Intent.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(AlbumModalActivity.class.getName(), opened.getComponent().getClassName());
        // The album travels as a JSON string extra. Its id, album-day1, is the one used in the
        // item URL below.
        assertEquals("album-day1", new JSONObject(opened.getStringExtra("album")).getString("id"));

        // setup drives the activity through its lifecycle until it is visible, as a real start
        // would.
        AlbumModalActivity modal = Robolectric.buildActivity(AlbumModalActivity.class, opened).setup().get();
        View root = modal.findViewById(android.R.id.content);
        assertTrue("the album's two photos show", FeatureTabHost.waitFor(() -> list(root) != null
                && list(root).getChildCount() == 2, 20000));
        // A photo's counts and icons are painted white: the bar they lie on must not be white too.
        TextView likeCount = list(root).getChildAt(0).findViewById(R.id.likeCount);
        assertTrue(likeCount.isShown());
        View bar = likeCount;
        // Climbs ancestors until one has a solid ColorDrawable background, which is the bar the
        // count is drawn on.
        do bar = (View) bar.getParent(); while (!(bar.getBackground() instanceof ColorDrawable));
        assertNotEquals(likeCount.getCurrentTextColor(), ((ColorDrawable) bar.getBackground()).getColor());

        list(root).getChildAt(0).findViewById(R.id.likeButton).performClick();
        // The JSON URL of the first photo of album-day1.
        String itemUrl = level.jsonUrl("albums/album-day1/gallery_items/photo-day1-1");
        // likes returns -1 on any failure, so the wait passes only once the server reports exactly
        // one like.
        assertTrue("the server counts the like", FeatureTabHost.waitFor(() -> likes(itemUrl) == 1, 20000));

        // A comment on the photo is listed, and the album takes the server's answer as the photo's update.
        list(root).getChildAt(0).findViewById(R.id.commentButton).performClick();
        // This Intent is taken from the application's shadow, not the host's.
        Intent commentsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentsModalActivity.class.getName(), commentsIntent.getComponent().getClassName());
        CommentsModalActivity comments = Robolectric.buildActivity(CommentsModalActivity.class, commentsIntent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> comments.findViewById(R.id.comments_list) != null
                && comments.findViewById(R.id.comments_list).getVisibility() == View.VISIBLE, 20000));
        EditText field = comments.findViewById(R.id.comment_edit);
        field.setText("Lovely light");
        // Submits the comment as the keyboard's done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the comment is listed", FeatureTabHost.waitFor(
                () -> ((RecyclerView) comments.findViewById(R.id.comments_list)).getChildCount() == 1, 20000));
        // The update taken from the comment must leave both photos in the album list.
        assertEquals("the album still shows its two photos", 2, list(root).getChildCount());
    }

    /** The album modal of the first album, opened from the Gallery tab as the user does. */
    private View firstAlbum() throws Exception {
        AlbumsFragment albums = new AlbumsFragment();
        albums.setArguments(FeatureTabHost.arguments("gallery", "Gallery"));
        AppCompatActivity host = FeatureTabHost.show(albums);
        assertTrue(FeatureTabHost.waitFor(() -> list(albums.getView()) != null && list(albums.getView()).getChildCount() == 2, 20000));
        list(albums.getView()).getChildAt(0).performClick();
        // No extras are checked here; the next started Intent goes straight to the modal.
        AlbumModalActivity modal = Robolectric.buildActivity(AlbumModalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = modal.findViewById(android.R.id.content);
        assertTrue(FeatureTabHost.waitFor(() -> list(root) != null && list(root).getChildCount() == 2, 20000));
        return root;
    }

    private static androidx.viewpager.widget.ViewPager pager(Intent intent) throws InterruptedException {
        // Builds the pager activity from the Intent that a picture tap started.
        Activity pictures = Robolectric.buildActivity(io.aida.plato.activities.galleries.ImagesPagerModalActivity.class, intent).setup().resume().get();
        // The wait's result is not asserted here; callers check the adapter themselves.
        FeatureTabHost.waitFor(() -> pictures.findViewById(R.id.list) instanceof androidx.viewpager.widget.ViewPager, 20000);
        return pictures.findViewById(R.id.list);
    }

    @Test
    public void aTapOnAPictureOpensTheAlbumsPicturesAtItForZoom() throws Exception {
        View root = firstAlbum();
        // Taps the second picture, index 1, so the pager has to open at item 1 rather than at the
        // start.
        list(root).getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(io.aida.plato.activities.galleries.ImagesPagerModalActivity.class.getName(), opened.getComponent().getClassName());
        androidx.viewpager.widget.ViewPager pager = pager(opened);
        assertTrue(FeatureTabHost.waitFor(() -> pager.getAdapter() != null, 20000));
        // Both album pictures are paged, the pager starts on the tapped one, and that page is a
        // zoom fragment.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((AlbumPagerAdapter) pager.getAdapter()).getItem(1) instanceof ImageZoomFragment);
    }

    @Test
    public void aPictureIsSharedThroughTheAppsFileProvider() throws Exception {
        View root = firstAlbum();
        list(root).getChildAt(1).performClick();
        androidx.viewpager.widget.ViewPager pager = pager(shadowOf(app).getNextStartedActivity());
        assertTrue(FeatureTabHost.waitFor(() -> pager.getAdapter() != null, 20000));
        // The share action sits in the pager activity's window, reached from the pager's root
        // view.
        pager.getRootView().findViewById(R.id.action).performClick();
        // peek leaves the Intent queued, so the next line can take it.
        assertTrue("the chooser opens", FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share Intent, whose EXTRA_STREAM is the file URI checked against
        // the app's provider.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        FeatureTabHost.assertSharedThroughProvider(stream);
    }

    @Test
    public void anAlbumTheGalleryDoesNotHoldShowsNoPictures() throws Exception {
        View root = firstAlbum();
        list(root).getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Points the pager at an album id the gallery does not hold, so nothing should be paged.
        opened.putExtra("album_id", "no-such-album");
        androidx.viewpager.widget.ViewPager pager = pager(opened);
        // The condition never holds, so this just lets 1500 ms of background work pass before
        // checking that no adapter was set.
        FeatureTabHost.waitFor(() -> false, 1500);
        assertNull(pager.getAdapter());
    }

    /**
     * Returns -1 on any failure, such as no connection, bad JSON or a missing likes object, so the
     * caller's wait keeps polling.
     */
    private static int likes(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("likes").getInt("count");
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
