/*
 * Drives assessments end to end under Robolectric against the server that
 * FeatureTabHost.signedIn() starts for each test. One test goes from the home tab's list through
 * the confirmation dialog into the modal activity, answers two pages of the question pager and
 * reads the stored result back from the server. The other opens a closed assessment directly by
 * intent. The helpers share one pattern: they poll the view tree with FeatureTabHost.waitFor until
 * a RecyclerView row with matching title text appears, because lists fill asynchronously, and they
 * fail the test with a message when the wait times out.
 */
package app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.OrganisationLevel;
import app.feature.AssessmentResultRepository;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;

/**
 * From the Assessments tab a tap on an open assessment (after the confirmation) opens it in FeatureItemModalActivity
 * (AssessmentsFragment); the user answers each question, finishes, and the answers reach the server
 * (assessments/{id}/assessment_results) with the score shown. A closed assessment takes no answer and shows the
 * correct ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTakeTest {
    /**
     * Gives each test a signed-in session against a server that the rule starts and stops around
     * the test.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    /**
     * The organisation level the rule signs in to; serverGet and the result repository both need
     * it to read stored data.
     */
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void answersOfATakenAssessmentReachTheServerWithTheScore() throws Exception {
        AppCompatActivity host = FeatureTabHost.show(FeatureTabHost.homeTab("assessments"));
        BaseStarterFragment tab = (BaseStarterFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Waits up to 20 seconds for the list to show both assessments; row() only sees children
        // already laid out, so a click before this would find null and throw.
        assertTrue(FeatureTabHost.waitFor(() -> list(tab.getView(), R.id.list) != null
                && list(tab.getView(), R.id.list).getChildCount() == 2, 20000));
        // The tap raises a confirmation dialog, and only its positive button leads to the modal
        // being started.
        row(list(tab.getView(), R.id.list), "Event basics quiz").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent it polls for, since a lambda can
        // only capture effectively final locals; getNextStartedActivity removes the intent it
        // returns, so it is read once and kept.
        Intent[] started = new Intent[1];
        assertTrue(FeatureTabHost.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null, 5000));
        Intent opened = started[0];
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records started intents; building the activity from the intent and
        // calling setup() runs it through create, start and resume.
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        ViewPager pager = pager(modal);
        // Picks option 4 on page 0; next_container then moves the pager, and the wait for item 1
        // keeps the second answer from landing on the first page.
        answer(pager, "4");
        modal.findViewById(R.id.next_container).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> pager.getCurrentItem() == 1, 5000));
        answer(pager, "Paris");
        // On the last page next_container asks for confirmation to finish, and accepting it sends
        // the answers.
        modal.findViewById(R.id.next_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The modal finishing marks the end of the submit; the toast must then end in " 2/2",
        // because both picked options are the right ones.
        assertTrue("the modal closes once the server has the answers", FeatureTabHost.waitFor(modal::isFinishing, 20000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" 2/2"));
        // Index 0 of the server's stored results is the one just sent: answers are keyed by
        // question id, each holds the chosen option ids, and end_time must not be earlier than
        // start_time.
        JSONObject sent = new JSONArray(FeatureTabHost.serverGet(level,
                "features/assessments/assessments/assessments-1/assessment_results")).getJSONObject(0);
        assertEquals("a1-q1-a", sent.getJSONObject("assessment_answers").getJSONObject("a1-q1").getJSONArray("options").getString(0));
        assertEquals("a1-q2-b", sent.getJSONObject("assessment_answers").getJSONObject("a1-q2").getJSONArray("options").getString(0));
        assertTrue(sent.getLong("end_time") >= sent.getLong("start_time"));
    }

    @Test
    public void aClosedAssessmentTakesNoAnswerAndShowsTheCorrectOnes() throws Exception {
        // Builds the modal intent by hand from the feature arguments, the closed assessment's item
        // id and a forced feature type, without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        intent.putExtras(FeatureTabHost.arguments("assessments", "Assessments"));
        intent.putExtra("item_id", "assessments-2");
        intent.putExtra("force_feature_type", "Assessments");
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();
        ViewPager pager = pager(modal);
        // On a closed assessment a tap on an option records nothing; the 500 ms wait on a
        // condition that never holds just lets pending work run before the checks.
        View right = option(pager, "4");
        right.performClick();
        FeatureTabHost.waitFor(() -> false, 500);

        // The correct option shows its badge and a wrong one does not, and the locally stored
        // result for assessments-2 holds no answers.
        assertEquals(View.VISIBLE, right.findViewById(R.id.correct_answer_badge).getVisibility());
        assertEquals(View.GONE, option(pager, "5").findViewById(R.id.correct_answer_badge).getVisibility());
        assertEquals(0, new AssessmentResultRepository(modal, "assessments", level).getAssessmentResult("assessments-2").getAnswers().length());
    }

    /**
     * Waits up to 20 seconds for the question pager to exist in the modal, then returns it.
     */
    private static ViewPager pager(FeatureItemModalActivity modal) throws InterruptedException {
        assertTrue("the questions show", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.assessment_questions_pager) != null, 20000));
        return modal.findViewById(R.id.assessment_questions_pager);
    }

    private static void answer(ViewPager pager, String text) throws InterruptedException {
        option(pager, text).performClick();
    }

    /** The row of the option with this text on the pager's current page, once it shows. */
    private static View option(ViewPager pager, String text) throws InterruptedException {
        View[] found = new View[1];
        assertTrue("option " + text + " shows", FeatureTabHost.waitFor(() -> {
            // instantiateItem is used to reach the Fragment at the current position so its view
            // can be searched; a null adapter, view or options list counts as not yet shown, so
            // the poll keeps going.
            View page = pager.getAdapter() == null ? null
                    : ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            RecyclerView options = list(page, R.id.options);
            found[0] = options == null ? null : row(options, text);
            return found[0] != null;
        }, 20000));
        assertNotNull(found[0]);
        return found[0];
    }

    /**
     * A root that is not yet created yields null, which the polling conditions treat as not ready.
     */
    private static RecyclerView list(View root, int id) {
        return root == null ? null : (RecyclerView) root.findViewById(id);
    }

    /**
     * Matches the exact text of each laid-out child's title view; rows scrolled off screen are not
     * children, so only visible rows can be found, and a child without a title view would throw.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.title)).getText())) return child;
        }
        return null;
    }
}
