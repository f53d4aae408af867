/*
 * Tests the signature screen's Save button against the pad's state. A synthetic stroke is drawn
 * with sign(), and the drawing is cleared with the Clear button. Save must be off on a blank or
 * cleared pad and on after a stroke. A saved signature finishes the screen with RESULT_OK and a
 * "data" extra naming a non-empty image file.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.workforce.SignatureModalActivity;
import io.aida.plato.app.R;

/**
 * The signature screen (SignatureModalActivity, as the job form opens it) keeps Save off while the
 * pad is blank or cleared; a drawn signature is saved as an image whose path goes back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    /**
     * A signed-in account so the job can be fetched and passed as the screen's "item" extra.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aDrawnSignatureIsSavedAndReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "workforce");
        intent.putExtra("item", FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-1"));
        SignatureModalActivity screen = Robolectric.buildActivity(SignatureModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.signature_pad) != null, 10000));
        View pad = screen.findViewById(R.id.signature_pad);
        View save = screen.findViewById(R.id.save);
        // Save starts disabled because nothing has been drawn.
        assertFalse("a blank pad cannot be saved", save.isEnabled());

        sign(pad);
        assertTrue(save.isEnabled());
        // Clearing the pad must disable Save again.
        screen.findViewById(R.id.clear).performClick();
        assertFalse("a cleared pad cannot be saved", save.isEnabled());

        sign(pad);
        save.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The "data" extra holds the file path of the saved image.
        File image = new File(shadowOf(screen).getResultIntent().getStringExtra("data"));
        assertTrue(image.exists() && image.length() > 0);
    }

    /**
     * Feeds one stroke as raw touch events. DOWN is at (20,20). Ten MOVEs follow, each 20 ms
     * apart, stepping 10 px right and 5 px down, from (30,25) at t+20 to (120,70) at t+200. UP
     * comes at (120,70) at t+240.
     */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 10, 20 + i * 5, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 120, 70, 0));
    }
}
