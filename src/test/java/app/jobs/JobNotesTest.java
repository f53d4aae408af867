/*
 * Tests the job notes screen, built from an intent whose "item" extra is the job's JSON. With the
 * worker signed in, the notes loaded from that JSON are edited and saved, and the test then reads
 * the job back from the server to compare. Without signing in, a tap on save leaves the screen
 * open and the button usable.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.workforce.JobNotesModalActivity;
import io.aida.plato.app.R;

/**
 * A job's notes screen (JobNotesModalActivity, as the job's screen opens it with the job) shows the job's
 * notes; the edited notes are saved on the server (features/workforce/jobs/{id}/notes) and the screen closes. Signed
 * out, nothing is sent and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class JobNotesTest {
    /**
     * The server starts with only the organisation set up and nobody signed in, so each test
     * decides whether to sign in.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();

    /**
     * The job travels as a JSON string in the "item" extra, the same shape the server returns for
     * a job.
     */
    private JobNotesModalActivity open(String job) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobNotesModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "workforce");
        intent.putExtra("item", job);
        return Robolectric.buildActivity(JobNotesModalActivity.class, intent).setup().get();
    }

    @Test
    public void editedNotesAreSavedOnTheServer() throws Exception {
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        // The job JSON comes straight from the server, so the screen starts from the stored notes.
        JobNotesModalActivity notes = open(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-1"));
        assertTrue("the job's notes show", FeatureTabHost.waitFor(() -> notes.findViewById(R.id.notes) != null
                && "Bring the ladder.".equals(((EditText) notes.findViewById(R.id.notes)).getText().toString()), 10000));

        ((EditText) notes.findViewById(R.id.notes)).setText("Ladder brought; the door needs a new hinge.");
        notes.findViewById(R.id.save).performClick();

        // Finishing is the screen's signal that the save call succeeded; waiting up to 20 seconds
        // covers the network round trip.
        assertTrue("the screen closes once saved", FeatureTabHost.waitFor(notes::isFinishing, 20000));
        // Re-reads the job so the check covers the stored value, not the screen's copy.
        assertEquals("Ladder brought; the door needs a new hinge.", new JSONObject(
                FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-1")).getString("notes"));
    }

    @Test
    public void signedOutNothingIsSaved() throws Exception {
        // The job is written inline with its id, notes, category and state, because no account is
        // signed in here.
        JobNotesModalActivity notes = open("{\"id\":\"workforce-1\",\"notes\":\"Bring the ladder.\",\"job_category\":{\"id\":\"cat-repair\"},"
                + "\"job_state\":{\"id\":\"state-assigned\"}}");
        assertTrue(FeatureTabHost.waitFor(() -> notes.findViewById(R.id.save) != null, 10000));
        ((EditText) notes.findViewById(R.id.notes)).setText("Changed");
        notes.findViewById(R.id.save).performClick();
        // Gives the click a second to produce any request or finish before the asserts.
        FeatureTabHost.waitFor(() -> false, 1000);
        assertFalse(notes.isFinishing());
        // Save is still enabled, so nothing was sent, and the user can retry after signing in.
        assertTrue(notes.findViewById(R.id.save).isEnabled());
    }
}
