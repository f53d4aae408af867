/*
 * Robolectric tests for a Gallery whose only album is YouTube videos, audio tracks or documents,
 * each test against its own StubServer seeded with one gallery. galleryWithOneAlbum builds the
 * seed JSON from item texts and points the app at the server through the plato.base_url system
 * property. It then signs in and shows AlbumsFragment until two rows appear. tearDown clears that
 * property and stops the server. button and playing inspect the player bar and the rows by visible
 * text and indicator, so the checks follow what the user sees.
 */
package albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.feature2.FeatureTabHost;
import app.util.StorageFiles;
import io.aida.plato.activities.galleries.YouTubeFullScreenPlayerActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import stubserver.StubServer;

/**
 * A Gallery whose only album is of one kind lists that album's items with the kind's adapter: YouTube videos
 * (a tap plays one full screen), audio tracks (a tap plays the album from that track in the player bar, whose next
 * button moves on and the playing mark with it) and documents (a tap downloads the PDF and opens it; a download that
 * fails says so).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAlbumsTest {
    /**
     * Set by galleryWithOneAlbum, which every test calls first, so tearDown always has a server to
     * stop.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // Cleared so a later test does not reach a server that is about to stop.
        System.clearProperty("plato.base_url");
        server.stop();
    }

    /** The Gallery tab over a gallery with one album of the kind holding the two items. */
    private AlbumsFragment galleryWithOneAlbum(int kind, String items) throws Exception {
        // Port 0 lets the server choose a free port. The kind number sets the album's type (the
        // tests use 1 for YouTube, 2 for documents and 3 for audio), and the items text is spliced
        // in as gallery_items.
        server = StubServer.start(0, FeatureTabHost.seedWith("features/gallery/galleries", "[{\"id\":\"gallery-1\",\"title\":\"Media\","
                + "\"is_published\":true,\"albums\":[{\"id\":\"album-1\",\"title\":\"Talks\",\"kind\":" + kind + ",\"position\":0,"
                + "\"cover\":[\"{base}/images/galleries/day1-1.png\"],\"gallery_items\":" + items + "}]}]"));
        // The app takes its server address from this property, so it must be set before the
        // organisation is loaded and the user signs in.
        System.setProperty("plato.base_url", server.baseUrl());
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        AlbumsFragment albums = new AlbumsFragment();
        albums.setArguments(FeatureTabHost.arguments("gallery", "Gallery"));
        FeatureTabHost.show(albums);
        assertTrue("the album's two items show", FeatureTabHost.waitFor(() -> list(albums) != null
                && list(albums).getChildCount() == 2, 20000));
        return albums;
    }

    private static String item(String id, String title, int position, String media) {
        // media is spliced in raw, so it must be complete key-value pairs such as
        // "\"video_id\":\"abc123\"".
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"position\":" + position + ",\"time\":1700000000,"
                + "\"image_url\":\"{base}/images/galleries/day1-1.png\"," + media + "}";
    }

    private static RecyclerView list(AlbumsFragment albums) {
        return albums.getView() == null ? null : albums.getView().findViewById(R.id.list);
    }

    @Test
    public void aSingleYouTubeAlbumListsItsVideos() throws Exception {
        AlbumsFragment albums = galleryWithOneAlbum(1, "[" + item("yt-1", "Keynote", 0, "\"video_id\":\"abc123\"") + ","
                + item("yt-2", "Panel", 1, "\"video_id\":\"def456\"") + "]");
        // Taps the second video, so the player must receive def456, not the first video's id.
        list(albums).getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YouTubeFullScreenPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("def456", opened.getStringExtra("video_id"));
    }

    @Test
    public void anAudioAlbumPlaysFromTheTappedTrackAndMovesOn() throws Exception {
        // Every media source reports a length of 60000 ms and a 10 ms preparation, so
        // Robolectric's MediaPlayer can prepare and play the tracks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        AlbumsFragment albums = galleryWithOneAlbum(3, "[" + item("audio-1", "Opening", 0, "\"audio_url\":\"{base}/audio/opening.mp3\"") + ","
                + item("audio-2", "Closing", 1, "\"audio_url\":\"{base}/audio/closing.mp3\"") + "]");
        View player = albums.requireView().findViewById(R.id.jcplayer);
        // The player bar stays hidden until a track is tapped.
        assertFalse(player.isShown());

        list(albums).getChildAt(0).performClick();
        assertTrue(player.isShown());
        // A Pause button means playback has started, and the row 0 mark shows which track is
        // playing.
        assertTrue("the first track plays", FeatureTabHost.waitFor(() -> playing(albums, 0) && button(player, "Pause") != null, 10000));
        assertFalse("no track before the first", button(player, "Previous").isEnabled());
        assertTrue(button(player, "Next").isEnabled());

        button(player, "Next").performClick();
        assertTrue("the mark moves to the second track", FeatureTabHost.waitFor(() -> playing(albums, 1) && !playing(albums, 0), 10000));
        assertFalse("no track after the last", button(player, "Next").isEnabled());
        // The bar's first child is its title text, which now names the second track.
        assertEquals("Closing", ((TextView) ((ViewGroup) player).getChildAt(0)).getText().toString());
    }

    @Test
    public void aDocumentIsDownloadedAndOpened() throws Exception {
        AlbumsFragment albums = galleryWithOneAlbum(2, "[" + item("doc-1", "Schedule", 0,
                "\"document\":{\"id\":\"d1\",\"title\":\"Schedule\",\"time\":1700000000,\"document_url\":\"{base}/documents/schedule.pdf\"}") + ","
                + item("doc-2", "Map", 1,
                "\"document\":{\"id\":\"d2\",\"title\":\"Map\",\"time\":1700000000,\"document_url\":\"{base}/documents/map.pdf\"}") + "]");
        assertEquals("Schedule", FeatureTabHost.text(list(albums).getChildAt(0), R.id.title));

        list(albums).getChildAt(0).performClick();
        // The expected download: the level's documents directory, named from the URL path, where
        // documents/schedule.pdf becomes documents_schedule.pdf.
        File stored = new File(StorageFiles.getDocumentsDir(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL), "documents_schedule.pdf");
        Intent[] opened = new Intent[1];
        // Takes started Intents until a VIEW one appears, since other activities may start first.
        // The one-element array lets the lambda keep it.
        assertTrue("the PDF is opened", FeatureTabHost.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                opened[0] = next;
            }
            return opened[0] != null;
        }, 20000));
        assertEquals("application/pdf", opened[0].getType());
        // The file must have content, not just exist.
        assertTrue(stored.length() > 0);
    }

    @Test
    public void aDocumentThatCannotBeDownloadedSaysSo() throws Exception {
        // The first document points at port 1 on the local host, which the test relies on being
        // unreachable.
        AlbumsFragment albums = galleryWithOneAlbum(2, "[" + item("doc-1", "Schedule", 0,
                "\"document\":{\"id\":\"d1\",\"title\":\"Schedule\",\"time\":1700000000,\"document_url\":\"http://127.0.0.1:1/schedule.pdf\"}") + ","
                + item("doc-2", "Map", 1,
                "\"document\":{\"id\":\"d2\",\"title\":\"Map\",\"time\":1700000000,\"document_url\":\"{base}/documents/map.pdf\"}") + "]");
        View row = list(albums).getChildAt(0);
        row.performClick();
        // The row's progress bar shows while the download runs and must hide again once the
        // failure toast appears.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertTrue("the failure shows", FeatureTabHost.waitFor(() -> "Image setting failure.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
    }

    private static boolean playing(AlbumsFragment albums, int row) {
        // A row that is not laid out counts as not playing.
        View child = list(albums).getChildAt(row);
        return child != null && child.findViewById(R.id.playingIndicator).getVisibility() == View.VISIBLE;
    }

    private static Button button(View root, String text) {
        // contentEquals compares the characters, whatever CharSequence type getText returns.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first search that returns the first matching button, or null when none
            // matches.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
