package challenge.photo;

import static app.feature2.FeatureTabHost.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import io.aida.plato.activities.challenges.ChallengeTaskModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.app.R;

/** The photo task when the person refuses the camera: tapping submit sends nothing and the screen stays. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTaskPhotoTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void submitAfterTheCameraIsRefusedSendsNothing() throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        JSONObject challenge = new JSONObject(FeatureTabHost.serverGet(level, "features/challenges/challenges/challenges-1"));
        Intent open = new Intent(application, ChallengeTaskModalActivity.class);
        new app.util.IntentExtrasBuilder(open).putLevel(level).putString("feature_id", "challenges")
                .putString("challenge_task", challenge.getJSONArray("challenge_tasks").getJSONObject(1).toString())
                .putString("challenge", challenge.toString()).applyExtras();
        ChallengeTaskModalActivity task = Robolectric.buildActivity(ChallengeTaskModalActivity.class, open).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> task.findViewById(R.id.start) != null && task.findViewById(R.id.start).isShown(), 20000));
        task.findViewById(R.id.start).performClick();
        Activity photo = Robolectric.buildActivity(ChallengeTaskTakePhotoModalActivity.class, started(task)).setup().get();

        // The camera permission is asked for; the person refuses it.
        Intent asked = started(photo);
        assertEquals(com.karumi.dexter.DexterActivity.class.getName(), asked.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });

        assertTrue(FeatureTabHost.waitFor(() -> photo.findViewById(R.id.submit) != null && photo.findViewById(R.id.submit).isShown(), 20000));
        photo.findViewById(R.id.submit).performClick();

        String answers = "features/challenges/challenges/challenges-1/challenge_tasks/task-2/challenge_task_answers";
        FeatureTabHost.waitFor(() -> false, 1000);
        assertEquals(0, count(answers));
        assertFalse(photo.isFinishing());
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(FeatureTabHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        return next[0];
    }
}
