package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.workforce.CustomerJobRatingModalActivity;
import io.aida.plato.app.R;

/**
 * The customer's rating screen (CustomerJobRatingModalActivity, opened with the job's id as the
 * customer's job screen does) shows the job fetched from the server; the stars and feedback given reach the server
 * (features/workforce/jobs/{id}/job_ratings) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class JobRatingTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aRatingReachesTheServer() throws Exception {
        CustomerJobRatingModalActivity rating = rating("workforce-1");
        assertTrue("the job shows", FeatureTabHost.waitFor(() -> rating.findViewById(R.id.category) != null
                && "Repair".equals(((TextView) rating.findViewById(R.id.category)).getText().toString()), 20000));

        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.feedback_edit)).setText("Quick and tidy.");
        rating.findViewById(R.id.rate).performClick();

        assertTrue(rating.isFinishing());
        assertTrue("the rating is on the server", FeatureTabHost.waitFor(() -> ratings().length() == 1, 20000));
        JSONObject stored = ratings().getJSONObject(0);
        assertEquals("4.0", stored.getString("rating"));
        assertEquals("Quick and tidy.", stored.getString("feedback"));
    }

    /** A job the server no longer has: the failed fetch is told, and a tap on rate sends nothing (no crash). */
    @Test
    public void aJobThatFailsToLoadIsToldAndRatesNothing() throws Exception {
        CustomerJobRatingModalActivity rating = rating("workforce-gone");
        assertTrue("the failure is told", FeatureTabHost.waitFor(() -> "Unable to load the job"
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000));

        rating.findViewById(R.id.rate).performClick();

        assertFalse(rating.isFinishing());
        assertEquals(0, ratings().length());
    }

    /** The rating screen of the job with this id. */
    private static CustomerJobRatingModalActivity rating(String jobId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerJobRatingModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "workforce");
        intent.putExtra("job_id", jobId);
        return Robolectric.buildActivity(CustomerJobRatingModalActivity.class, intent).setup().get();
    }

    private static JSONArray ratings() {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-1/job_ratings"));
        } catch (Exception | AssertionError e) {
            return new JSONArray();
        }
    }
}
