/*
 * Opens the faqs home tab with no user signed in and with the organisation fetched by homeTab
 * itself. It waits for two FAQ tabs, then follows a tap into FaqModalActivity and checks that
 * screen's first question and answer. Both lists are polled for up to 15 seconds until exactly two
 * rows are laid out.
 */
package app.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.faqs.FaqModalActivity;
import io.aida.plato.app.R;

/**
 * The home tab of the "Faqs" feature lists the published FAQ tabs (stand-in server, features/faqs/faqs); a tap
 * opens the tab in FaqModalActivity, which shows its questions and answers.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqsFragmentTest {
    /**
     * server() gives each test a fresh install and a new server without fetching the organisation
     * or signing in, so homeTab's own fetch is the first one made.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    /**
     * Reads the title of a laid-out row. It throws if the row has no title TextView, which fails
     * the test.
     */
    private static String titleAt(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsTheTabsAndOpensOne() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("faqs");
        assertTrue(fragment instanceof FaqsFragment);
        FeatureTabHost.show(fragment);

        // The root is read again on each poll because the fragment's view may still be null.
        assertTrue("the FAQ tabs show", FeatureTabHost.waitFor(() -> {
            View root = fragment.getView();
            RecyclerView list = root == null ? null : root.findViewById(R.id.list);
            return list != null && list.getChildCount() == 2;
        }, 15000));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        assertEquals("Tickets", titleAt(list, 0));
        assertEquals("Travel", titleAt(list, 1));

        list.getChildAt(0).performClick();
        // The tap only records the start on the application's shadow. The modal is then built by
        // hand from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FaqModalActivity.class.getName(), started.getComponent().getClassName());

        FaqModalActivity modal = Robolectric.buildActivity(FaqModalActivity.class, started).setup().get();
        assertTrue("the tab's questions show", FeatureTabHost.waitFor(() -> {
            RecyclerView answers = modal.findViewById(R.id.list);
            return answers != null && answers.getChildCount() == 2;
        }, 15000));
        RecyclerView answers = modal.findViewById(R.id.list);
        assertEquals("Can I get a refund?", titleAt(answers, 0));
        assertEquals("Yes, up to a week before the event.",
                ((TextView) answers.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }
}
