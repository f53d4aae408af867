/*
 * Drives one presentation end to end through real activities under Robolectric and checks each
 * step against what the stub server stores. Robolectric only records started activities and never
 * launches them, so each step takes the intent with getNextStartedActivity and builds the next
 * activity itself: first the modal from the tab's host, then the comments screen and the slides
 * from the modal. Each UI or server change is awaited with FeatureTabHost.waitFor and a 20000
 * bound. Server state is read back with count on feature paths. The second test skips the list and
 * builds the modal's intent by hand.
 */
package app.presentation;

import static app.feature2.FeatureTabHost.count;
import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.presentations.SlidesModalActivity;
import io.aida.plato.app.R;

/**
 * A tap on a presentation of the Presentations tab opens it (FeatureItemModalActivity / PresentationFragment); a
 * like reaches the server and the comment button opens its comments, where a comment is listed once the server has it; start opens the slides (SlidesModalActivity /
 * SlidesFragment), which page forward and back, and the last slide records the finish (presentations/{id}/finish).
 * A presentation the server does not have ends in the retry overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationSlidesTest {
    /**
     * JUnit creates this rule field anew for each test method; the later count == 1 checks expect
     * the server to hold no earlier like, comment or finish for presentations-1.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aTappedPresentationIsLikedAndItsSlidesPageToTheFinish() throws Exception {
        PresentationsFragment presentations = (PresentationsFragment) FeatureTabHost.homeTab("presentations");
        AppCompatActivity host = FeatureTabHost.show(presentations);
        assertTrue("two presentation cards show", FeatureTabHost.waitFor(() -> presentations.getView() != null
                && presentations.getView().findViewById(R.id.list) != null
                && ((RecyclerView) presentations.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = presentations.getView().findViewById(R.id.list);
        // The two cards may be laid out in either order, so the keynote card is picked by its
        // title. Falling back to child 1 works only because the wait above demanded exactly two
        // children.
        View card = text(list.getChildAt(0), R.id.title).equals("Opening keynote deck") ? list.getChildAt(0) : list.getChildAt(1);
        card.performClick();
        // This takes the intent the card click recorded on the host and removes it from the
        // shadow's queue. The modal is then built from it on the next lines.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(FeatureItemModalActivity.class.getName(), opened.getComponent().getClassName());

        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        // A slide_count text starting with "3 " means the presentation has loaded with three
        // slides. The adapter check below confirms that count against the slide list.
        assertTrue("the presentation shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.slide_count) != null
                && text(modal.findViewById(R.id.slide_count).getRootView(), R.id.slide_count).startsWith("3 "), 20000));
        // Like, comment, start and the slide list all sit beside slide_count in this parent, so
        // the rest of the test looks them up from here.
        View root = (View) modal.findViewById(R.id.slide_count).getParent();
        assertEquals("three slide cards", 3, ((RecyclerView) root.findViewById(R.id.list)).getAdapter().getItemCount());

        root.findViewById(R.id.like).performClick();
        assertTrue("the like reaches the server",
                FeatureTabHost.waitFor(() -> count("features/presentations/presentations/presentations-1/likes") == 1, 20000));
        root.findViewById(R.id.comment).performClick();
        // The comments intent is recorded on the modal, not on the tab host, because the comment
        // button lives in the modal.
        Intent commentsIntent = shadowOf(modal).getNextStartedActivity();
        assertEquals(CommentsModalActivity.class.getName(), commentsIntent.getComponent().getClassName());
        CommentsModalActivity comments = Robolectric.buildActivity(CommentsModalActivity.class, commentsIntent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> comments.findViewById(R.id.comments_list) != null
                && comments.findViewById(R.id.comments_list).getVisibility() == View.VISIBLE, 20000));
        EditText field = comments.findViewById(R.id.comment_edit);
        field.setText("Great deck");
        // The comment is submitted through the editor's Done action rather than a button. The wait
        // then needs both the server count and one listed row.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the comment is listed once the server has it", FeatureTabHost.waitFor(() -> count("features/presentations/presentations/presentations-1/comments") == 1
                && ((RecyclerView) comments.findViewById(R.id.comments_list)).getChildCount() == 1, 20000));

        root.findViewById(R.id.start_container).performClick();
        Intent slidesIntent = shadowOf(modal).getNextStartedActivity();
        assertNotNull(slidesIntent);
        assertEquals(SlidesModalActivity.class.getName(), slidesIntent.getComponent().getClassName());
        // resume() is added here, unlike the other builds, before the slides are checked.
        SlidesModalActivity slides = Robolectric.buildActivity(SlidesModalActivity.class, slidesIntent).setup().resume().get();
        assertTrue("the first slide shows", FeatureTabHost.waitFor(() -> slides.findViewById(R.id.next) != null, 20000));
        // With three slides, 33 on the first slide and 100 on the last fit progress as the percent
        // of slides reached, in integer steps: 1 of 3 gives 33 and 3 of 3 gives 100.
        assertEquals(33, ((android.widget.ProgressBar) slides.findViewById(R.id.progress)).getProgress());
        slides.findViewById(R.id.next).performClick();
        slides.findViewById(R.id.previous).performClick();
        assertEquals(33, ((android.widget.ProgressBar) slides.findViewById(R.id.progress)).getProgress());
        // Paging forward and back returns to slide 1, and until the last slide is reached nothing
        // may be posted to the finish path.
        assertEquals(0, count("features/presentations/presentations/presentations-1/finish"));
        slides.findViewById(R.id.next).performClick();
        slides.findViewById(R.id.next).performClick();
        assertEquals(100, ((android.widget.ProgressBar) slides.findViewById(R.id.progress)).getProgress());
        assertTrue("the finish reaches the server",
                FeatureTabHost.waitFor(() -> count("features/presentations/presentations/presentations-1/finish") == 1, 20000));
        // Pressing next on slide 3, after the finish is recorded, ends the activity instead of
        // paging.
        slides.findViewById(R.id.next).performClick();
        assertTrue("next on the last slide closes the slides", slides.isFinishing());
    }

    @Test
    public void aPresentationTheServerDoesNotHaveShowsTheRetryOverlay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        // The extras are set directly with an item_id the server lacks, so no list or tap is
        // needed to reach the error case.
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "presentations")
                .putString("item_id", "no-such-presentation").applyExtras();
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();
        View root = modal.findViewById(android.R.id.content);
        assertTrue("the retry overlay shows", FeatureTabHost.waitFor(() -> root.findViewById(R.id.retry_overlay) != null
                && root.findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE, 20000));
        // While the overlay shows, the content container stays hidden, so no partial presentation
        // is displayed.
        assertEquals(View.GONE, root.findViewById(R.id.container).getVisibility());
    }
}
