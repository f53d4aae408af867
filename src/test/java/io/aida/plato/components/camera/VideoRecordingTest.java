/*
 * Robolectric tests of recording a post video. setUp grants camera and audio permissions before
 * each test, and recorder builds CameraActivity and then idles the main looper so posted work has
 * run before any button is pressed. The first test adds a back camera, taps the timeline's video
 * button, completes an intermediate screen, checks the camera intent, records and stops, then
 * passes the result to the host and checks the new post intent. The second test adds no camera and
 * expects a toast with the button unchanged.
 */
package io.aida.plato.components.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The timeline's video button (the feature lets members record videos) opens CameraActivity, whose
 * record button records from the camera until pressed again; the recording goes to the new post screen. Without a
 * camera nothing is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Before
    public void setUp() throws Exception {
        // Both permissions are granted before each test, so neither recording path is held up by a
        // missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static CameraActivity recorder(Intent started) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        // Idling runs the work the activity posted to the main looper during setup, so the screen
        // is ready before its record button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    @Test
    public void aVideoRecordedFromTheTimelineGoesToTheNewPost() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registering camera id 0 as back-facing gives the activity a camera to open; the second
        // test skips this and so has none.
        ShadowCamera.addCameraInfo(0, back);
        BaseStarterFragment timeline = FeatureTabHost.homeTab("timeline");
        AppCompatActivity host = FeatureTabHost.show(timeline);
        assertTrue(FeatureTabHost.waitFor(() -> timeline.getView() != null && timeline.getView().findViewById(R.id.fab_video) != null, 20000));
        timeline.getView().findViewById(R.id.fab_video).performClick();
        // The video button first starts an intermediate activity from the application context;
        // building it from its own intent by class name runs its setup, after which the host's
        // request for the camera has been started.
        Intent dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(dexter.getComponent().getClassName()).asSubclass(Activity.class), dexter).setup();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read with 0 as the default, so a missing extra fails the check instead of
        // passing.
        assertEquals(15, started.getIntExtra("max_video_length", 0));

        CameraActivity camera = recorder(started);
        Button record = camera.findViewById(R.id.video);
        record.performClick();
        // The label switching to "Stop" shows recording has started; the second click stops it and
        // finishes the activity with a result.
        assertEquals("Stop", record.getText().toString());
        record.performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String video = shadowOf(camera).getResultIntent().getStringExtra("video_path");
        assertTrue(video, video.endsWith(".mp4"));

        // The host turns the camera's result into a NewPostActivity start that must carry the same
        // video path.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent newPost = shadowOf(host).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), newPost.getComponent().getClassName());
        assertTrue(newPost.getBooleanExtra("post_video", false));
        assertEquals(video, newPost.getStringExtra("video_path"));
    }

    @Test
    public void nothingIsRecordedWithoutACamera() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("max_video_length", 15);
        CameraActivity camera = recorder(open);
        camera.findViewById(R.id.video).performClick();
        assertEquals("Unable to access camera", ShadowToast.getTextOfLatestToast());
        // The label still reading "Record" shows the failed click left the button in its idle
        // state.
        assertEquals("Record", ((Button) camera.findViewById(R.id.video)).getText().toString());
    }
}
