/*
 * Takes a survey from the Surveys tab through to the server, using the rule's signed-in server.
 * openSurvey opens the first listed survey in a modal whose ViewPager holds one page per question.
 * option finds an answer row on the current page, next advances and waits for the page index, and
 * results reads back what the server stored. The full run answers four pages and confirms the
 * submit dialog, then checks each stored answer. The other test leaves page 0 unanswered and
 * checks that the pager does not move.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;

/**
 * From the Surveys tab a tap on a survey opens it (FeatureItemModalActivity, SurveyFragment); each question type is
 * answered (one choice, several choices, text, picture scale) and the sent answers reach the server
 * (surveys/{id}/survey_results). A mandatory question left unanswered keeps the survey on its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTakeTest {
    /**
     * Each test gets a fresh server, so survey_results starts empty.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void eachQuestionTypeIsAnsweredAndTheAnswersReachTheServer() throws Exception {
        FeatureItemModalActivity modal = openSurvey();
        ViewPager pager = modal.findViewById(R.id.pager);
        // Page 0 allows one choice; page 1 below takes two.
        option(pager, "The website").performClick();
        next(modal, pager, 1);
        option(pager, "Day one").performClick();
        option(pager, "Day two").performClick();
        next(modal, pager, 2);
        ((EditText) page(pager).findViewById(R.id.answer_edit)).setText("More coffee");
        next(modal, pager, 3);
        option(pager, "Unhappy").performClick();
        // On the last page next asks for confirmation; the dialog's positive button sends the
        // answers.
        modal.findViewById(R.id.next_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue("the survey closes", FeatureTabHost.waitFor(modal::isFinishing, 20000));
        // A one-element array lets the polled lambda hand the fetched results out to the
        // assertions.
        JSONArray[] sent = new JSONArray[1];
        // Exactly one result means a single submission was stored.
        assertTrue("the answers reach the server", FeatureTabHost.waitFor(() -> (sent[0] = results()).length() == 1, 20000));
        JSONObject answers = sent[0].getJSONObject(0).getJSONObject("survey_answers");
        // Answers are keyed by question id and hold option ids, such as the second option of
        // question 1 for "The website".
        assertEquals("s1-q1-b", answers.getJSONObject("s1-q1").getJSONArray("options").getString(0));
        // Both chosen options of the several-choice question are stored.
        assertEquals(2, answers.getJSONObject("s1-q2").getJSONArray("options").length());
        assertEquals("More coffee", answers.getJSONObject("s1-q3").getString("answer_text"));
        assertEquals("s1-q4-b", answers.getJSONObject("s1-q4").getJSONArray("options").getString(0));
    }

    @Test
    public void anUnansweredMandatoryQuestionKeepsTheSurveyOnItsPage() throws Exception {
        FeatureItemModalActivity modal = openSurvey();
        ViewPager pager = modal.findViewById(R.id.pager);
        // option only waits for the row without clicking it, so page 0 stays unanswered.
        option(pager, "The website");
        modal.findViewById(R.id.next_button).performClick();

        // The toast is read right after the click, so the check on the missing answer runs
        // synchronously.
        assertEquals("Please answer this question.", ShadowToast.getTextOfLatestToast());
        // Page index 0 shows the pager did not advance.
        assertEquals(0, pager.getCurrentItem());
    }

    /** The Surveys tab lists the seed's two surveys; a tap on the first opens it and its start overlay is passed. */
    private static FeatureItemModalActivity openSurvey() throws Exception {
        // The seeded Surveys tab lists two surveys; the test opens the first.
        BaseStarterFragment tab = FeatureTabHost.homeTab("surveys");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue("the surveys show", FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = tab.getView().findViewById(R.id.list);
        assertEquals("Event feedback", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        // The pager's adapter is set only once the survey has loaded, so its presence marks the
        // survey as ready.
        assertTrue("the survey shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.pager) != null
                && ((ViewPager) modal.findViewById(R.id.pager)).getAdapter() != null, 20000));
        return modal;
    }

    /**
     * Clicks next and waits until the pager shows the expected page index, failing after 5
     * seconds.
     */
    private static void next(FeatureItemModalActivity modal, ViewPager pager, int page) throws InterruptedException {
        modal.findViewById(R.id.next_button).performClick();
        assertTrue("page " + page + " shows", FeatureTabHost.waitFor(() -> pager.getCurrentItem() == page, 5000));
    }

    /**
     * Asks the adapter for the item at the current position and casts it to a Fragment; its view
     * may be null while the page is still being created.
     */
    private static View page(ViewPager pager) {
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return fragment.getView();
    }

    /** The row of the option with this text on the current page, once it shows. */
    private static View option(ViewPager pager, String text) throws InterruptedException {
        // Each poll rescans the visible option rows and keeps the last row whose title matches.
        // The holder array carries the row out of the lambda.
        View[] found = new View[1];
        assertTrue("option " + text + " shows", FeatureTabHost.waitFor(() -> {
            View page = page(pager);
            RecyclerView options = page == null ? null : page.findViewById(R.id.options);
            for (int i = 0; options != null && i < options.getChildCount(); i++) {
                View row = options.getChildAt(i);
                if (text.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) found[0] = row;
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    /**
     * Wraps checked exceptions so the fetch can run inside a polled lambda.
     */
    private static JSONArray results() {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/surveys/surveys/surveys-1/survey_results"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
