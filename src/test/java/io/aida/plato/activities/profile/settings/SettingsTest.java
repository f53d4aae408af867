/*
 * Tests the settings screen, which is opened with the LEVEL extras and shows two entries. Clicking
 * the second entry starts the feature settings activity, which the test builds from the recorded
 * intent; it should list a single configurable feature. Both lists are read by laying out the
 * whole window until rows appear. The test then recreates the settings screen and counts the
 * fragments in its container.
 */
package io.aida.plato.activities.profile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.models.Network;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The settings (as far as they are in the build): the settings screen lists its entries, and "Feature Settings"
 * opens the list of the organisation's configurable features (the Polls feature of the stand-in server's organisation).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit runs this rule around each test, so the server is set up before the test body runs.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featureSettingsListTheConfigurableFeatures() throws Exception {
        // The organisation is fetched first and kept for the check that exactly one configurable
        // feature exists.
        Network organisation = FeatureTabHost.organisation(FeatureTabHost.LEVEL);

        Intent intent = new Intent(app, SettingsModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).applyExtras();
        // The controller is kept, not only the activity, so that the screen can be recreated at
        // the end.
        ActivityController<SettingsModalActivity> screen = Robolectric.buildActivity(SettingsModalActivity.class, intent).setup();
        Activity settings = screen.get();
        RecyclerView entries = awaitRows(settings, R.id.myBriefcaseRecyclerView);
        assertEquals(List.of("App Configs", "Feature Settings"), titles(entries));

        // Position 1 is "Feature Settings", matching the order asserted just above.
        entries.getLayoutManager().findViewByPosition(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeatureSettingsModalActivity.class.getName(), started.getComponent().getClassName());

        Activity features = Robolectric.buildActivity(FeatureSettingsModalActivity.class, started).setup().get();
        RecyclerView list = awaitRows(features, R.id.list);
        assertEquals(List.of("Polls"), titles(list));
        // Cross-checks the one listed row against the model: the visible features, flattened, hold
        // exactly one configurable feature.
        assertTrue(organisation.getVisibleFeatures().flatten().getConfigurableFeatures().size() == 1);

        // The turned settings screen holds its list once, not the restored one under a new one.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fragment_container).count());
    }

    /**
     * Reads the text of R.id.title from each attached child, in layout order, so only rows laid
     * out in the 800-pixel height are counted.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Each poll lays out the whole decor view, because rows appear only after a layout pass. After
     * 15 seconds without rows the assertion fails with its message. The list is looked up again
     * once the wait ends.
     */
    private static RecyclerView awaitRows(Activity activity, int id) throws InterruptedException {
        assertTrue("rows in the list", FeatureTabHost.waitFor(() -> {
            layout(activity.getWindow().getDecorView());
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getChildCount() > 0;
        }, 15000));
        return activity.findViewById(id);
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
