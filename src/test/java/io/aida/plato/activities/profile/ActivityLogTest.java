package io.aida.plato.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The briefcase's activity log lists what the user posted (the stand-in server's timeline has
 * two posts by Ada, one with an image); the image filter keeps the post with the image, the polls filter none.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void activityLogListsTheUsersPostsAndFilters() throws Exception {
        Intent intent = new Intent(app, ActivityLogModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).applyExtras();
        Activity log = Robolectric.buildActivity(ActivityLogModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> items(log) == 2, 15000));

        log.findViewById(R.id.images).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> items(log) == 1, 15000));

        // The header clears the filters.
        log.findViewById(R.id.list_header).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> items(log) == 2, 15000));

        log.findViewById(R.id.polls).performClick();
        FeatureTabHost.waitFor(() -> false, 1500);
        assertEquals(0, items(log));
    }

    /** With no network the fetch fails: the wheel stops instead of spinning for ever. */
    @Test
    public void aFailedFetchStopsTheWheel() throws Exception {
        System.setProperty("plato.base_url", "http://127.0.0.1:1"); // nothing answers
        Intent intent = new Intent(app, ActivityLogModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).applyExtras();
        Activity log = Robolectric.buildActivity(ActivityLogModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> log.findViewById(R.id.progress_wheel) != null
                && log.findViewById(R.id.progress_wheel).getVisibility() == View.GONE, 15000));
        assertEquals(0, items(log));
    }

    private static int items(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
