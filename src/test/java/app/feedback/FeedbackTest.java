/*
 * Drives the Feedback feature with Robolectric against a signed-in server, from the home tab
 * through three modal activities. Each step clicks a view, reads the captured start intent from
 * the shadow and builds that activity itself. Each test waits with FeatureTabHost.waitFor before
 * checking rendered text, because views fill in only after the server answers. The second test
 * builds a cycle intent by hand around an id the server holds nothing for. The third destroys each
 * screen while its fetch is pending, then reopens it to show the flow still carries on. The list
 * and leftBeforeTheAnswer helpers hold the waits these tests share.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.feedback.feedback_cycles.FeedbackCycleModalActivity;
import io.aida.plato.activities.feedback.feedback_cycles.TalveTraModalActivity;
import io.aida.plato.activities.feedback.feedback_providers.FeedbackProviderResponsesModalActivity;
import io.aida.plato.app.R;

/**
 * The Feedback tab (FeatureFragmentFactory -> FeedbackFragment) shows the signed-in user's scores from the feedback
 * given to them (feedback_seekers/current_status); its footer opens the cycles (TalveTraModalActivity) with the user's
 * scores in each (feedback_cycles/{c}/current_status); a cycle opens its providers (FeedbackCycleModalActivity:
 * show_providers), and a provider their answers by topic (FeedbackProviderResponsesModalActivity: provider_responses).
 * A cycle the server does not know is refused with the screen's message. A screen left before its answer arrives
 * stays closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * JUnit creates this field anew for each test method, so each test gets its own signed-in
     * server.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void theScoresCyclesProvidersAndAProvidersAnswersShow() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("feedback");
        // The tab built for the "feedback" key must be the FeedbackFragment, or the ids read below
        // would not apply.
        assertTrue(tab instanceof FeedbackFragment);
        AppCompatActivity host = FeatureTabHost.show(tab);
        // The others' six scores average 4.2, the two own ones 3.5; the winter cycle has no self evaluation yet.
        assertTrue("the scores show", FeatureTabHost.waitFor(() -> tab.getView() != null
                && tab.getView().findViewById(R.id.my_score) != null && "4.2".equals(FeatureTabHost.text(tab.getView(), R.id.my_score)), 20000));
        assertEquals("3.5", FeatureTabHost.text(tab.getView(), R.id.self_score));
        // Only the prefix is checked, so the count of one pending cycle is pinned while the
        // wording after it is left free.
        assertTrue(FeatureTabHost.text(tab.getView(), R.id.pending_self_assessments).startsWith("1 "));

        tab.getView().findViewById(R.id.footer).performClick();
        // Robolectric records a started activity instead of launching it, so the intent is taken
        // from the host's shadow. setup() then takes the built activity through create, start and
        // resume.
        Intent cyclesIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(TalveTraModalActivity.class.getName(), cyclesIntent.getComponent().getClassName());
        TalveTraModalActivity cycles = Robolectric.buildActivity(TalveTraModalActivity.class, cyclesIntent).setup().get();
        assertTrue("the cycles show with the user's scores in them", FeatureTabHost.waitFor(() -> {
            RecyclerView list = cycles.findViewById(R.id.cycles_list);
            // Reading both rows by index also pins their order: the row scoring 4.3 must come
            // first and the one scoring 4.0 second.
            return list != null && list.getChildCount() == 2 && "4.3".equals(FeatureTabHost.text(list.getChildAt(0), R.id.my_score))
                    && "4.0".equals(FeatureTabHost.text(list.getChildAt(1), R.id.my_score));
        }, 20000));
        // The list is looked up again because the one inside the lambda is local to it.
        RecyclerView cycleList = cycles.findViewById(R.id.cycles_list);
        assertEquals("Spring review", FeatureTabHost.text(cycleList.getChildAt(0), R.id.title));
        assertEquals("3.5", FeatureTabHost.text(cycleList.getChildAt(0), R.id.self_score));

        // Tapping the first row, the Spring review cycle, must start FeedbackCycleModalActivity
        // with that cycle in its intent.
        cycleList.getChildAt(0).performClick();
        Intent cycleIntent = shadowOf(cycles).getNextStartedActivity();
        assertEquals(FeedbackCycleModalActivity.class.getName(), cycleIntent.getComponent().getClassName());
        FeedbackCycleModalActivity cycle = Robolectric.buildActivity(FeedbackCycleModalActivity.class, cycleIntent).setup().get();
        // Three provider rows are expected. The first is the user's own, with the same 3.5 self
        // score the tab showed.
        RecyclerView providers = list(cycle, 3);
        // Only the user's own row is named.
        assertEquals("Ada Lovelace", FeatureTabHost.text(providers.getChildAt(0), R.id.title));
        assertEquals("3.5", FeatureTabHost.text(providers.getChildAt(0), R.id.score));
        // Other providers appear under a numbered title instead of a name, here provider 1 with
        // 4.5.
        assertEquals("Feedback Provider 1", FeatureTabHost.text(providers.getChildAt(1), R.id.title));
        assertEquals("4.5", FeatureTabHost.text(providers.getChildAt(1), R.id.score));

        providers.getChildAt(1).performClick();
        Intent answersIntent = shadowOf(cycle).getNextStartedActivity();
        assertEquals(FeedbackProviderResponsesModalActivity.class.getName(), answersIntent.getComponent().getClassName());
        FeedbackProviderResponsesModalActivity answers = Robolectric.buildActivity(FeedbackProviderResponsesModalActivity.class, answersIntent).setup().get();
        // The answers screen groups the provider's answers into two topic rows, each with its own
        // score.
        RecyclerView topics = list(answers, 2);
        assertEquals("Communication", FeatureTabHost.text(topics.getChildAt(0), R.id.title));
        assertEquals("5.0", FeatureTabHost.text(topics.getChildAt(0), R.id.score));
        // Each topic row holds its own nested list of answers, found inside the row rather than on
        // the activity.
        RecyclerView pairs = topics.getChildAt(0).findViewById(R.id.recycler);
        assertEquals("Very clear in meetings", FeatureTabHost.text(pairs.getChildAt(0), R.id.answerText));
    }

    @Test
    public void anUnknownCycleIsRefused() throws Exception {
        // The intent is built directly rather than captured from a click, so the cycle JSON can
        // carry an id the server has no record for. arguments supplies the feature extras the
        // screen also reads.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedbackCycleModalActivity.class);
        intent.putExtras(FeatureTabHost.arguments("feedback", "Feedback"));
        intent.putExtra("feedback_cycle", "{\"id\":\"no-such-cycle\",\"title\":\"Gone\"}");
        FeedbackCycleModalActivity cycle = Robolectric.buildActivity(FeedbackCycleModalActivity.class, intent).setup().get();
        // The refusal appears only as a toast, and ShadowToast reports the text of the most recent
        // one.
        assertTrue("the screen says so", FeatureTabHost.waitFor(
                () -> "Failed to load feedback Cycles".equals(ShadowToast.getTextOfLatestToast()), 20000));
        RecyclerView providers = cycle.findViewById(R.id.recycler);
        // Either no list was inflated or it never got an adapter, so no rows of the unknown cycle
        // are drawn.
        assertTrue(providers == null || providers.getAdapter() == null);
    }

    @Test
    public void screensLeftBeforeTheirAnswersArriveStayClosed() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("feedback");
        AppCompatActivity host = FeatureTabHost.show(tab);
        // Only the footer is awaited here, not the scores, so the cycles screen can open as early
        // as possible.
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.footer) != null, 20000));
        tab.getView().findViewById(R.id.footer).performClick();
        Intent cyclesIntent = shadowOf(host).getNextStartedActivity();
        // The cycles screen is opened and left first. It is then built again from the same intent
        // to show the app still works after the late answer reached the destroyed instance.
        leftBeforeTheAnswer(TalveTraModalActivity.class, cyclesIntent, R.id.cycles_list);
        TalveTraModalActivity cycles = Robolectric.buildActivity(TalveTraModalActivity.class, cyclesIntent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> cycles.findViewById(R.id.cycles_list) != null
                && ((RecyclerView) cycles.findViewById(R.id.cycles_list)).getChildCount() == 2, 20000));
        ((RecyclerView) cycles.findViewById(R.id.cycles_list)).getChildAt(0).performClick();
        Intent cycleIntent = shadowOf(cycles).getNextStartedActivity();
        leftBeforeTheAnswer(FeedbackCycleModalActivity.class, cycleIntent, R.id.recycler);
        FeedbackCycleModalActivity cycle = Robolectric.buildActivity(FeedbackCycleModalActivity.class, cycleIntent).setup().get();
        // list waits for all three providers, so index 1, the first other provider, is laid out
        // before the click.
        list(cycle, 3).getChildAt(1).performClick();
        // The answers screen is only left, not reopened, so this is the last step.
        leftBeforeTheAnswer(FeedbackProviderResponsesModalActivity.class, shadowOf(cycle).getNextStartedActivity(), R.id.recycler);
    }

    /** Opens the screen and leaves it (back) as soon as its list is laid out and its fetch sent; then its answer arrives. */
    private static void leftBeforeTheAnswer(Class<? extends Activity> type, Intent intent, int listId) throws InterruptedException {
        // After setup the loop runs main-looper tasks one at a time, up to 100, and stops as soon
        // as the list view exists. This leaves the screen right after layout rather than after
        // everything queued has run.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        for (int i = 0; i < 100 && screen.get().findViewById(listId) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("the list is laid out", screen.get().findViewById(listId));
        // The controller takes the activity down in lifecycle order, so the screen is fully
        // destroyed when the answer arrives.
        screen.pause().stop().destroy();
        // The condition is always false, so the call only waits out the full 1500 ms and its
        // result is ignored.
        FeatureTabHost.waitFor(() -> false, 1500); // the server's answer reaches the closed screen
    }

    /** The modal's list once it shows the given number of rows. */
    private static RecyclerView list(Activity modal, int rows) throws InterruptedException {
        assertTrue("the list shows", FeatureTabHost.waitFor(() -> {
            RecyclerView list = modal.findViewById(R.id.recycler);
            // The adapter must hold exactly the given number of rows. At least two must be laid
            // out, since callers read child 1.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 1;
        }, 20000));
        // The list is looked up again because the one found in the lambda is not visible here.
        return modal.findViewById(R.id.recycler);
    }
}
