/*
 * Follows the Learning tab through two flows against the signed-in test server. The first opens a
 * completed lesson, its presentation and then the slides, and pages to the end until the server
 * records exactly one finish call. The second opens the in-progress lesson's quiz, confirms and
 * answers it until the server records one result, then builds a fresh tab to see the lesson marked
 * Completed. Robolectric only records started intents, so each screen is built by hand from the
 * intent the previous tap started.
 */
package app.lessons;

import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.feature2.FeatureTabHost;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.presentations.SlidesModalActivity;
import io.aida.plato.app.R;

/**
 * The Learning tab lists the lessons with their state (a lesson whose quiz is not taken is in progress); a lesson
 * opens (FeatureItemModalActivity / LessonFragment) with its items, and its presentation, paged to the end, completes
 * it: the finish reaches the server (features/learning_module/presentations/{id}/finish). A lesson's quiz opens
 * (features/learning_module/assessments/{id}), its answers reach the server and the lesson is then completed.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * The rule supplies the server with a user already signed in; no test here signs in itself.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    /**
     * Searches only rows that are laid out, matching the title text exactly; it returns null
     * instead of throwing, so polling lambdas can use it as a readiness check.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.title).equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void aLessonOpensAndItsPresentationCompletesIt() throws Exception {
        // homeTab builds the home tab for the given feature id.
        LessonsFragment lessons = (LessonsFragment) FeatureTabHost.homeTab("learning_module");
        AppCompatActivity host = FeatureTabHost.show(lessons);
        assertTrue("two lessons show", FeatureTabHost.waitFor(() -> lessons.getView() != null
                && lessons.getView().findViewById(R.id.list) != null
                && ((RecyclerView) lessons.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = lessons.getView().findViewById(R.id.list);
        // Lesson 2's quiz has not been taken, so it reads In progress; lesson 1 is already
        // Completed.
        assertEquals("In progress", text(row(list, "Learning item 2"), R.id.status));
        assertEquals("Completed", text(row(list, "Learning item 1"), R.id.status));

        row(list, "Learning item 1").performClick();
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        // The lesson lists exactly one item, the "Welcome deck" presentation.
        assertTrue("the lesson's presentation shows", FeatureTabHost.waitFor(() -> {
            RecyclerView items = modal.findViewById(R.id.list);
            return items != null && items.getChildCount() == 1 && "Welcome deck".equals(text(items.getChildAt(0), R.id.title));
        }, 20000));
        RecyclerView items = modal.findViewById(R.id.list);
        items.getChildAt(0).performClick();
        Intent presentationIntent = shadowOf(modal).getNextStartedActivity();
        // The presentation reuses FeatureItemModalActivity, told apart only by the intent's
        // extras.
        FeatureItemModalActivity presentation = Robolectric.buildActivity(FeatureItemModalActivity.class, presentationIntent).setup().get();
        // The slide count text starts with "2 ", so there are two slides; getRootView searches the
        // whole window.
        assertTrue("the presentation shows", FeatureTabHost.waitFor(() -> presentation.findViewById(R.id.slide_count) != null
                && text(presentation.findViewById(R.id.slide_count).getRootView(), R.id.slide_count).startsWith("2 "), 20000));
        presentation.findViewById(R.id.start_container).performClick();
        Intent slidesIntent = shadowOf(presentation).getNextStartedActivity();
        SlidesModalActivity slides = Robolectric.buildActivity(SlidesModalActivity.class, slidesIntent).setup().resume().get();
        assertTrue("the slides show", FeatureTabHost.waitFor(() -> slides.findViewById(R.id.next) != null, 20000));
        // One tap on next from the first of the two slides reaches the end, which triggers the
        // finish call.
        slides.findViewById(R.id.next).performClick();
        // The server's record of finish calls must be a one-element array; any error, such as
        // nothing recorded yet, counts as not done and the poll continues.
        assertTrue("the completion reaches the server", FeatureTabHost.waitFor(() -> {
            try {
                return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL,
                        "features/learning_module/presentations/lesson-deck-1/finish")).length() == 1;
            } catch (Throwable e) {
                return false;
            }
        }, 20000));
    }

    @Test
    public void aLessonsQuizIsTakenAndCompletesIt() throws Exception {
        LessonsFragment lessons = (LessonsFragment) FeatureTabHost.homeTab("learning_module");
        AppCompatActivity host = FeatureTabHost.show(lessons);
        assertTrue(FeatureTabHost.waitFor(() -> lessons.getView() != null && lessons.getView().findViewById(R.id.list) != null
                && ((RecyclerView) lessons.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        // Lesson 2 is the one that holds the quiz.
        row(lessons.getView().findViewById(R.id.list), "Learning item 2").performClick();
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue("the lesson's quiz shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.list) != null
                && row(modal.findViewById(R.id.list), "Lesson quiz") != null, 20000));
        // Tapping the quiz first shows a dialog, and only its positive button starts the quiz
        // screen.
        row(modal.findViewById(R.id.list), "Lesson quiz").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lambda cannot assign a local variable, so a one-slot array keeps the intent that the
        // successful poll removed from the queue.
        Intent[] started = new Intent[1];
        assertTrue(FeatureTabHost.waitFor(() -> (started[0] = shadowOf(modal).getNextStartedActivity()) != null, 5000));
        FeatureItemModalActivity quiz = Robolectric.buildActivity(FeatureItemModalActivity.class, started[0]).setup().get();
        // The options sit on the pager's first page; instantiateItem returns that page's fragment,
        // whose view stays null until it is attached.
        assertTrue("the quiz's question shows (the server did not serve it)", FeatureTabHost.waitFor(() -> {
            ViewPager pager = quiz.findViewById(R.id.assessment_questions_pager);
            View page = pager == null || pager.getAdapter() == null ? null
                    : ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
            RecyclerView options = page == null ? null : page.findViewById(R.id.options);
            return options != null && row(options, "4") != null;
        }, 20000));
        ViewPager pager = quiz.findViewById(R.id.assessment_questions_pager);
        // Taps the option whose text is "4" on that first page.
        row(((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.options), "4").performClick();
        // Next, then the confirmation dialog's positive button, submits the answers.
        quiz.findViewById(R.id.next_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one result post must reach the server.
        assertTrue("the answers reach the server", FeatureTabHost.waitFor(() -> FeatureTabHost.count(
                "features/learning_module/assessments/lesson-quiz-1/assessment_results") == 1, 20000));

        // A new tab instance loads the list again, so it reflects the state after the quiz.
        LessonsFragment again = (LessonsFragment) FeatureTabHost.homeTab("learning_module");
        FeatureTabHost.show(again);
        assertTrue("the lesson is completed", FeatureTabHost.waitFor(() -> again.getView() != null && again.getView().findViewById(R.id.list) != null
                && row(again.getView().findViewById(R.id.list), "Learning item 2") != null
                && "Completed".equals(text(row(again.getView().findViewById(R.id.list), "Learning item 2"), R.id.status)), 20000));
    }
}
