package io.aida.plato.activities.lannelix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.feature2.FragmentTabAdapter;
import app.sync2.ValueHolder;
import app.util.LevelBundleKt;
import io.aida.plato.components.fragments.NonSwipeableTabViewPager;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The event-home platform's home screen: with the organisation of the stand-in server cached, it builds one page per
 * home tab of the organisation (FeatureFragmentFactory) and shows the tab strip.
 */
@RunWith(RobolectricTestRunner.class)
public class LannelixNavigationActivityTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void showsAPagePerHomeTab() throws Exception {
        // Fetches and caches the organisation, as the start does before the home screen.
        FeatureTabHost.homeTab("info");
        Bundle extras = new Bundle();
        LevelBundleKt.putLevel(extras, FeatureTabHost.LEVEL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LannelixNavigationActivity.class).putExtras(extras);
        LannelixNavigationActivity activity = Robolectric.buildActivity(LannelixNavigationActivity.class, intent).setup().get();

        NonSwipeableTabViewPager pager = activity.findViewById(R.id.viewPager);
        FragmentTabAdapter adapter = (FragmentTabAdapter) pager.getAdapter();
        assertTrue(adapter.getCount() > 1);
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        assertEquals(adapter.getCount(), strip.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());

        // The rating prompt shows (the build's organisation is one it is for); not enjoying leads to the feedback
        // step, whose later hides it and puts it off.
        android.view.View prompt = activity.findViewById(R.id.rating_prompt);
        assertEquals(android.view.View.VISIBLE, prompt.getVisibility());
        activity.findViewById(R.id.negative_enjoying).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.feedbackContainer).getVisibility());
        activity.findViewById(R.id.middle_feedback).performClick();
        assertEquals(android.view.View.GONE, prompt.getVisibility());
        assertTrue(app.config.PreferenceStore.getRatingDelayedAt(activity, FeatureTabHost.LEVEL) > 0);
    }

    /** A tapped tab shows its content at once, and going back and forth between tabs keeps working. */
    @Test
    public void aTappedTabShowsItsContent() throws Exception {
        FeatureTabHost.homeTab("info");
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        Bundle extras = new Bundle();
        LevelBundleKt.putLevel(extras, FeatureTabHost.LEVEL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LannelixNavigationActivity.class).putExtras(extras);
        LannelixNavigationActivity activity = Robolectric.buildActivity(LannelixNavigationActivity.class, intent).setup().get();
        NonSwipeableTabViewPager pager = activity.findViewById(R.id.viewPager);
        FragmentTabAdapter adapter = (FragmentTabAdapter) pager.getAdapter();

        for (int tab : new int[] {1, 0, 1, 2}) {
            de.greenrobot.event.EventBus.getDefault().post(new ValueHolder(tab));
            assertTrue("tab " + tab + " shows its content", FeatureTabHost.waitFor(() -> {
                android.view.View page = adapter.getItem(tab).getView();
                return page != null && ((android.view.ViewGroup) page.findViewById(R.id.fragment_starter_content_frame)).getChildCount() > 0;
            }, 5000));
            assertEquals(tab, pager.getCurrentItem());
        }
    }
}
