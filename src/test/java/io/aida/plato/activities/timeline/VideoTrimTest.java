/*
 * Robolectric tests drive the video-trim path of a new post. pickedVideo writes a small file and,
 * when asked, registers a one-minute video track for it with the shadow media extractor.
 * openTrimmer opens NewPostActivity with post-video extras, checks that it starts
 * VideoTrimmerActivity for a result, and builds that screen from the same intent. The first test
 * reads the selected range, presses the action button, hands the trimmer's result back to the new
 * post, then posts and compares the uploaded bytes with the trimmed file. The second test feeds a
 * file with no track and expects a cancelled result and a toast.
 */
package io.aida.plato.activities.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.EditText;

import com.lb.video_trimmer_library.view.RangeSeekBarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * A video picked for a post goes through VideoTrimmerActivity, which keeps at most the post's longest
 * length from the start; its action button cuts that part into a file the new post previews, and the post uploads it
 * to S3 (the stand-in) and is stored with its URL. A video that cannot be read is not trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimTest {
    /**
     * The rule gives each test a signed-in session and the server whose stored posts and uploads
     * the first test reads back.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A picked video file of a minute; with a track the trimmer can read when readable. */
    private Uri pickedVideo(boolean readable) throws Exception {
        // Every call writes to the same cache path, so a later call overwrites whatever an earlier
        // one wrote.
        File file = new File(app.getCacheDir(), "picked.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Uri uri = Uri.fromFile(file);
        if (readable) {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
            format.setLong(MediaFormat.KEY_DURATION, 60_000_000L);
            // Registering the track under the file's data source is what makes the file readable;
            // with readable false no track exists, which the second test depends on. The duration
            // is in microseconds, so 60_000_000 is sixty seconds.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), format, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        return uri;
    }

    /** The trimmer the new post screen opens for the video, and the new post screen. */
    private Object[] openTrimmer(Uri video) {
        Intent open = new Intent(app, NewPostActivity.class);
        new IntentExtrasBuilder(open).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "timeline")
                .putBoolean("post_video", true).putParcelable("video_uri_path", video).applyExtras();
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, open).setup().get();
        // The trimmer intent is the one the new post screen started during setup; it is kept so
        // the result can later be matched to that same request.
        Intent started = shadowOf(newPost).getNextStartedActivityForResult().intent;
        assertEquals(VideoTrimmerActivity.class.getName(), started.getComponent().getClassName());
        // The array order is fixed: index 0 is the new post, 1 the started intent, 2 the trimmer,
        // and callers cast by position.
        return new Object[]{newPost, started, Robolectric.buildActivity(VideoTrimmerActivity.class, started).setup().get()};
    }

    @Test
    public void aPickedVideoIsTrimmedToThePostsLongestLengthAndPreviewed() throws Exception {
        Object[] screens = openTrimmer(pickedVideo(true));
        NewPostActivity newPost = (NewPostActivity) screens[0];
        Intent started = (Intent) screens[1];
        VideoTrimmerActivity trimmer = (VideoTrimmerActivity) screens[2];
        Object trimTime = started.getSerializableExtra("trim_time");
        RangeSeekBarView range = trimmer.findViewById(R.id.range_seek_bar_view);
        assertEquals(0, range.getLeftMs());
        // The right edge is the trim time in seconds times 1000, defaulting to 20 seconds when the
        // extra is absent: no extra gives 20000 ms, a trim_time of 15 gives 15000 ms. The
        // sixty-second track is longer than either, so the trim time caps the range, not the
        // video.
        assertEquals(1000L * (trimTime == null ? 20 : (Integer) trimTime), range.getRightMs());

        trimmer.findViewById(R.id.action_button).performClick();
        // Checked right after the click and before waiting, so the progress view must show while
        // trimming is still under way.
        assertTrue(trimmer.findViewById(R.id.trimming_progress).isShown());
        assertTrue("the trimmed video comes back", FeatureTabHost.waitFor(trimmer::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        Intent result = shadowOf(trimmer).getResultIntent();
        assertTrue(new File(result.getStringExtra("video_path")).length() > 0);

        // Passing the same started intent lets the new post match this result to its trimmer
        // request.
        shadowOf(newPost).receiveResult(started, Activity.RESULT_OK, result);
        assertTrue(newPost.findViewById(R.id.video_container).isShown());

        // Posted: the trimmed video goes to S3 (the stand-in), then the post with its URL and a frame as its picture.
        String trimmed = result.getStringExtra("video_path");
        // A frame at 2000 is registered for the trimmed file so the post can take its picture from
        // it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(trimmed), 2000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        ((EditText) newPost.findViewById(R.id.message_text)).setText("The keynote, trimmed");
        newPost.findViewById(R.id.post).performClick();
        // The wait is 30 seconds, longer than the trim wait, since posting includes the upload
        // before the post is stored.
        assertTrue("the video post is stored", FeatureTabHost.waitFor(() -> posts().contains("The keynote, trimmed"), 30000));
        JSONObject stored = new JSONArray(posts()).getJSONObject(0);
        assertTrue(stored.getString("video_url").startsWith("https://standin-uploads/posts/videos/"));
        // The uploaded bytes at the stored URL must equal the trimmed file byte for byte, so the
        // upload is the trimmed file rather than the picked one.
        assertArrayEquals(Files.readAllBytes(new File(trimmed).toPath()), server.uploaded(stored.getString("video_url")));
    }

    /**
     * The checked exception is wrapped in a RuntimeException so the method can be called inside
     * the waitFor lambda.
     */
    private static String posts() {
        try {
            return FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/timeline/posts");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aVideoThatCannotBeReadIsNotTrimmed() throws Exception {
        // Only index 2 is needed, since no result is handed back to a new post here.
        VideoTrimmerActivity trimmer = (VideoTrimmerActivity) openTrimmer(pickedVideo(false))[2];
        trimmer.findViewById(R.id.action_button).performClick();
        assertTrue(FeatureTabHost.waitFor(trimmer::isFinishing, 10000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
        assertEquals("failed trimming", ShadowToast.getTextOfLatestToast());
    }
}
