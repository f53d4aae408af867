/*
 * Tests that FeatureTabHost.homeTab builds a FeatureListFragment for the feature_group feature.
 * The fragment's list must show exactly one card, titled Group website. Clicking that card must
 * start FeatureModalActivity with feature_id group_website, and the start is read from the
 * application's shadow.
 */
package feature.list;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The home tab of a "FeatureGroup" feature lists its sub-features (stand-in server: the organisation's
 * feature_group holds "Group website"); a tap opens that feature in FeatureModalActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureListFragmentTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void listsTheSubFeaturesAndOpensOne() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("feature_group");
        assertTrue(fragment instanceof FeatureListFragment);
        FeatureTabHost.show(fragment);

        // The view and the list may be absent on early polls, so each is null-checked before the
        // child count and the first card's title are read. The wait passes only at exactly one
        // child.
        assertTrue("the sub-feature card shows", FeatureTabHost.waitFor(() -> {
            View root = fragment.getView();
            RecyclerView list = root == null ? null : root.findViewById(R.id.list);
            return list != null && list.getChildCount() == 1
                    && "Group website".equals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        }, 15000));

        RecyclerView list = fragment.getView().findViewById(R.id.list);
        list.getChildAt(0).performClick();
        // The start is taken from the application's shadow, not from an activity's, and the
        // intent's component and feature_id extra are then compared.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeatureModalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("group_website", started.getStringExtra("feature_id"));
    }
}
