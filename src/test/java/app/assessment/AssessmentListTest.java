/*
 * Two tests seed a user's result for "assessments-1", show AssessmentListFragment, and read the
 * score and duration of rows found by title. The first test stores a completed attempt directly in
 * the local AssessmentResultRepository. The second posts an attempt to the server over HTTP with
 * the attendee token and expects the list to fetch it, score it and store it locally. row searches
 * the laid-out rows and throws an AssertionError when no row has the title.
 */
package app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.AssessmentResultRepository;
import app.json.JsonObjectBuilder;
import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;
import io.aida.plato.models.Assessment2;

/**
 * The "Assessments" feature lists the published assessments; for a logged-in user a row shows
 * the stored result: a completed one with its score (one point per single-choice question whose correct option was
 * chosen) and duration; a closed one without a result has neither.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentListTest {
    /**
     * Runs as a signed-in user, whose attendee token the second test sends.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void rowsShowTheStoredResultAndItsScore() throws Exception {
        // A finished attempt of the first assessment: q1 right ("4"), q2 wrong ("Lyon").
        new AssessmentResultRepository(app, "assessments", level).storeItem(new Assessment2(new JsonObjectBuilder()
                .putString("assessment_id", "assessments-1")
                .putObject("assessment_answers", new JsonObjectBuilder()
                        .putObject("a1-q1", new JsonObjectBuilder().putArray("options", new org.json.JSONArray().put("a1-q1-a")).build())
                        .putObject("a1-q2", new JsonObjectBuilder().putArray("options", new org.json.JSONArray().put("a1-q2-a")).build())
                        .build())
                .putLong("start_time", 1000L)
                .putLong("end_time", 1042L)
                .putBoolean("is_complete", true)
                .build()));

        // The result is stored before the fragment is shown, so the rows can show it as they are
        // bound.
        AssessmentListFragment fragment = new AssessmentListFragment();
        fragment.setArguments(FeatureTabHost.arguments("assessments", "Assessments"));
        FeatureTabHost.show(fragment);
        assertTrue("two rows show", FeatureTabHost.waitFor(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.list) != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        View done = row(list, "Event basics quiz");
        View closed = row(list, "Last year quiz");

        assertEquals(View.VISIBLE, done.findViewById(R.id.score).getVisibility());
        String score = ((TextView) done.findViewById(R.id.score)).getText().toString();
        // One of the two answers is correct, so the score ends in " 1/2".
        assertTrue(score, score.endsWith(" 1/2"));
        String duration = ((TextView) done.findViewById(R.id.duration)).getText().toString();
        // The end time 1042 minus the start time 1000 gives 42, shown as " 42 Seconds".
        assertTrue(duration, duration.endsWith(" 42 Seconds"));

        // The closed quiz has no stored result, so both its fields are hidden.
        assertEquals(View.GONE, closed.findViewById(R.id.score).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.duration).getVisibility());
    }

    /** The user's results the server holds (sent from another device) show in the rows: fetched, stored, scored. */
    @Test
    public void rowsShowTheResultsTheServerHolds() throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                level.jsonUrl("features/assessments/assessments/assessments-1/assessment_results")).openConnection();
        // The POST carries a JSON body and, in Authorization, the attendee token kept for this
        // level; a 200 response is required before the list is shown.
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, level));
        // This attempt picks a1-q2-b for the second question, where the first test picked a1-q2-a,
        // and the list scores it 2/2.
        post.getOutputStream().write(("{\"assessment_id\":\"assessments-1\",\"start_time\":1000,\"end_time\":1010,"
                + "\"assessment_answers\":{\"a1-q1\":{\"options\":[\"a1-q1-a\"]},\"a1-q2\":{\"options\":[\"a1-q2-b\"]}}}")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());

        AssessmentListFragment fragment = new AssessmentListFragment();
        fragment.setArguments(FeatureTabHost.arguments("assessments", "Assessments"));
        FeatureTabHost.show(fragment);
        // The wait also needs a visible score, since the result has to be fetched after the rows
        // first appear.
        assertTrue("the fetched result shows", FeatureTabHost.waitFor(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.list) != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.list)).getChildCount() == 2
                && row(fragment.getView().findViewById(R.id.list), "Event basics quiz").findViewById(R.id.score).getVisibility() == View.VISIBLE, 20000));
        String score = ((TextView) row(fragment.getView().findViewById(R.id.list), "Event basics quiz").findViewById(R.id.score)).getText().toString();
        assertTrue(score, score.endsWith(" 2/2"));
        // The fetched result ends up stored locally and marked complete, although the posted body
        // had no is_complete field.
        assertTrue(new AssessmentResultRepository(app, "assessments", level).getAssessmentResult("assessments-1").isComplete());
    }

    /**
     * Matches against the rows laid out, not against every adapter position.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.title)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
