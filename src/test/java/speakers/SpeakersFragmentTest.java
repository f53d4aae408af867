/*
 * Checks the speakers home tab through the FeatureTabHost helpers. The rule from
 * FeatureTabHost.server() provides the data, homeTab picks the tab, and show hosts it in an
 * activity. waitFor polls until the list has bound both speakers, then the test reads a card and
 * taps one. The tap is checked through the intent recorded on the host activity, without launching
 * the profile screen.
 */
package speakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;

/** The Speakers tab lists the stand-in server's speakers and a tap opens the speaker's profile. */
@RunWith(RobolectricTestRunner.class)
public class SpeakersFragmentTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void theSpeakersTabListsTheSpeakersAndOpensOne() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("speakers");
        assertTrue(tab instanceof SpeakersFragment);
        AppCompatActivity activity = FeatureTabHost.show(tab);

        // Both counts must be 2. The adapter can hold the items before the RecyclerView has laid
        // out any rows, and getChildAt below needs rows that are laid out.
        assertTrue("both speakers are listed", FeatureTabHost.waitFor(() -> list(tab) != null && list(tab).getAdapter() != null
                && list(tab).getAdapter().getItemCount() == 2 && list(tab).getChildCount() == 2, 20000));
        assertEquals("Analytical Engines", ((TextView) list(tab).getChildAt(0).findViewById(R.id.company)).getText().toString());

        list(tab).getChildAt(1).performClick();
        // Robolectric records started intents rather than launching them. This call takes the next
        // recorded one, which is null if the tap started nothing.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a tap opens the speaker", opened);
        assertTrue(opened.getStringExtra("user").contains("Babbage"));
    }

    /**
     * Returns null while the fragment has no view, so the polling condition above can call it
     * before the tab's view is created.
     */
    private static RecyclerView list(BaseStarterFragment fragment) {
        return fragment.getView() == null ? null : fragment.getView().findViewById(R.id.list);
    }
}
