/*
 * Checks full-screen playback of a timeline video. playerFor starts a server whose seed sets every
 * timeline post's video_url to the given value, signs in, and shows the timeline tab. It then
 * triggers its refresh listener and taps the matching post's video surface. It builds the started
 * FullScreenPlayerModalActivity and returns its ExoPlayer once attached. The two tests compare the
 * player's repeat mode for a file and for an m3u8 stream. Because playerFor starts the server,
 * tearDown relies on every test calling it first.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import stubserver.StubServer;

/**
 * A tap on a timeline post's video opens FullScreenPlayerModalActivity, whose VideoFragment plays
 * the post's video (a file repeats; a stream, m3u8, plays once).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Assigned in playerFor rather than in a setup method, because each test seeds the server with
     * its own video URL.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The player of the full-screen video opened from the timeline's post with the given video. */
    private SimpleExoPlayer playerFor(String videoUrl) throws Exception {
        // Every timeline post gets the same video URL, so whichever post the test taps carries the
        // test's video.
        server = StubServer.start(0, FeatureTabHost.seedEdited(seed -> {
            JsonArray posts = seed.getAsJsonObject("collections").getAsJsonArray("features/timeline/posts");
            for (int i = 0; i < posts.size(); i++) {
                posts.get(i).getAsJsonObject().addProperty("video_url", videoUrl);
            }
        }));
        System.setProperty("plato.base_url", server.baseUrl());
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        BaseStarterFragment timeline = FeatureTabHost.homeTab("timeline");
        FeatureTabHost.show(timeline);
        assertTrue(FeatureTabHost.waitFor(() -> timeline.getView() != null && timeline.getView().findViewById(R.id.swipe_refresh_layout) != null, 20000));
        // The private mListener field of SwipeRefreshLayout holds the fragment's refresh listener;
        // calling it directly has the same effect as a pull-to-refresh gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(timeline.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // post returns null until the refreshed list shows the welcome post.
        assertTrue(FeatureTabHost.waitFor(() -> post(timeline) != null, 20000));

        ((PlayerView) post(timeline).findViewById(R.id.video_player)).getVideoSurfaceView().performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenPlayerModalActivity.class.getName(), opened.getComponent().getClassName());
        // The player is awaited only after the activity is resumed.
        Activity full = Robolectric.buildActivity(FullScreenPlayerModalActivity.class, opened).setup().resume().get();
        assertTrue(FeatureTabHost.waitFor(() -> full.findViewById(R.id.video_player) != null
                && ((PlayerView) full.findViewById(R.id.video_player)).getPlayer() != null, 20000));
        return (SimpleExoPlayer) ((PlayerView) full.findViewById(R.id.video_player)).getPlayer();
    }

    /**
     * Returns the first visible row whose description contains the welcome text, or null if the
     * list or a matching row is absent.
     */
    private static View post(BaseStarterFragment timeline) {
        RecyclerView list = timeline.getView().findViewById(R.id.timeline_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.top_description);
            if (text != null && text.getText().toString().contains("Welcome to the event!")) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aTimelineVideoPlaysFullScreenAndRepeats() throws Exception {
        // "{base}" in the seeded URL is replaced by the server's base URL, as the last assertion
        // shows.
        SimpleExoPlayer player = playerFor("{base}/videos/keynote.mp4");
        assertTrue(player.getPlayWhenReady());
        // 2 is ExoPlayer's REPEAT_MODE_ALL, so the file loops.
        assertEquals(2, player.getRepeatMode());
        assertEquals(server.baseUrl() + "/videos/keynote.mp4", ((ExtractorMediaSource) player.getMediaSource()).getUri().toString());
    }

    @Test
    public void aStreamPlaysOnce() throws Exception {
        SimpleExoPlayer player = playerFor("{base}/videos/keynote.m3u8");
        // 0 is ExoPlayer's REPEAT_MODE_OFF, so the m3u8 stream plays once.
        assertEquals(0, player.getRepeatMode());
    }
}
