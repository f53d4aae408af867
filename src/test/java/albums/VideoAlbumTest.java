/*
 * Robolectric test that seeds the stub server with one gallery holding a video album and an empty
 * photo album, then signs in and shows AlbumsFragment in a host activity. Tapping the first album
 * row makes the host start AlbumModalActivity. The test builds that activity from the recorded
 * intent and taps its only video. It then checks that the started intent targets
 * FullScreenPlayerModalActivity and carries the video's URL, which is resolved against the
 * server's base URL.
 */
package albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.galleries.AlbumModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import stubserver.StubServer;

/** A video album of the Gallery lists its videos (VideoThumbnailAdapter); a tap plays one full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumTest {
    /**
     * Started inside the test rather than by a rule, so tearDown has to stop it after each test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null while the view is not inflated yet, so the waitFor lambdas can poll before the
     * fragment or modal has a view.
     */
    private static RecyclerView list(View root) {
        return root == null ? null : (RecyclerView) root.findViewById(R.id.list);
    }

    @Test
    public void aVideoAlbumsVideoPlaysFullScreen() throws Exception {
        // Two albums: "Talks" (kind 4, position 0) with one video item, and "Photos" (kind 0,
        // position 1) with no items. The album list therefore shows 2 rows, and row 0 is the video
        // album.
        server = StubServer.start(0, FeatureTabHost.seedWith("features/gallery/galleries", "[{\"id\":\"gallery-1\",\"title\":\"Videos\","
                + "\"is_published\":true,\"albums\":[{\"id\":\"album-videos\",\"title\":\"Talks\",\"kind\":4,\"position\":0,\"cover\":[\"{base}/images/galleries/day1-1.png\"],"
                + "\"gallery_items\":[{\"id\":\"video-1\",\"title\":\"Keynote\",\"kind\":4,\"position\":1,\"image_url\":\"{base}/images/galleries/day1-1.png\","
                + "\"video_url\":\"{base}/videos/keynote.mp4\",\"likes\":{\"count\":0},\"comments\":{\"count\":0},\"top_likers\":[]}]},"
                + "{\"id\":\"album-photos\",\"title\":\"Photos\",\"kind\":0,\"position\":1,\"cover\":[\"{base}/images/galleries/day2-1.png\"],\"gallery_items\":[]}]}]"));
        // Set before sign-in and before the fragment shows, so every request the app makes from
        // here on goes to this server.
        System.setProperty("plato.base_url", server.baseUrl());
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        AlbumsFragment albums = new AlbumsFragment();
        albums.setArguments(FeatureTabHost.arguments("gallery", "Gallery"));
        AppCompatActivity host = FeatureTabHost.show(albums);
        // Waits up to 20 s for both album rows.
        assertTrue(FeatureTabHost.waitFor(() -> list(albums.getView()) != null && list(albums.getView()).getChildCount() == 2, 20000));
        list(albums.getView()).getChildAt(0).performClick();
        // Robolectric only records the intent the host starts, so the modal is built and brought
        // to resumed from that intent by hand.
        AlbumModalActivity modal = Robolectric.buildActivity(AlbumModalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = modal.findViewById(android.R.id.content);
        assertTrue("the video shows", FeatureTabHost.waitFor(() -> list(root) != null && list(root).getChildCount() == 1, 20000));

        list(root).getChildAt(0).performClick();
        // Read from the application's shadow, not the modal's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenPlayerModalActivity.class.getName(), opened.getComponent().getClassName());
        // The seed's "{base}/videos/keynote.mp4" has to come back as the server's actual base URL
        // plus that path.
        assertEquals(server.baseUrl() + "/videos/keynote.mp4", opened.getStringExtra("video_path"));
    }
}
