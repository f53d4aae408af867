/*
 * Checks the Info feature's home tab against the server. The first test reads the seeded info
 * page: its two tabs, the contact buttons and countdown, and each tab's sections. The second tab's
 * page is reached through the ViewPager's adapter. The second test restarts the server with one
 * bare info record and checks that views with no data are hidden.
 */
package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The home tab of the "Info" feature shows the published info page (stand-in server, features/info/infos): its
 * contact buttons, the countdown, a tab per info section and the first tab's sections.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
    /**
     * This rule comes from server(), not signedIn(), so the info page is fetched without a
     * signed-in user.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void showsThePublishedInfoPage() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("info");
        assertTrue(fragment instanceof InfoFragment);
        FeatureTabHost.show(fragment);

        // Exactly two tabs are expected, one per info section of the seeded page.
        assertTrue("the info tabs show", FeatureTabHost.waitFor(() -> {
            View root = fragment.getView();
            TabLayout tabs = root == null ? null : root.findViewById(R.id.tabs);
            return tabs != null && tabs.getTabCount() == 2;
        }, 15000));
        View root = fragment.getView();
        TabLayout tabs = root.findViewById(R.id.tabs);
        assertEquals("Venue", tabs.getTabAt(0).getText().toString());
        assertEquals("Schedule", tabs.getTabAt(1).getText().toString());
        // The seeded page has data for every contact button and the countdown, so all five must be
        // visible.
        for (int id : new int[] {R.id.btn_phone, R.id.btn_email, R.id.btn_map, R.id.btn_web, R.id.info_countdown}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }

        // The first tab's page must list two sections, with Address first.
        assertTrue("the first tab's sections show", FeatureTabHost.waitFor(() -> {
            RecyclerView sections = fragment.getView().findViewById(R.id.sections);
            return sections != null && sections.getChildCount() == 2
                    && "Address".equals(((TextView) sections.getChildAt(0).findViewById(R.id.title)).getText().toString());
        }, 15000));

        // The Schedule tab, picked, shows its section (it stayed empty).
        tabs.getTabAt(1).select();
        // The second page's fragment is taken from the pager's FragmentTabAdapter by position. Its
        // view stays null until the pager creates it, which the null check waits out.
        assertTrue("the Schedule tab's section shows", FeatureTabHost.waitFor(() -> {
            View page = ((app.feature2.FragmentTabAdapter) ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.info_view_pager))
                    .getAdapter()).getItem(1).getView();
            RecyclerView sections = page == null ? null : page.findViewById(R.id.sections);
            return sections != null && sections.getChildCount() == 1
                    && "Doors open".equals(((TextView) sections.getChildAt(0).findViewById(R.id.title)).getText().toString());
        }, 15000));
    }

    @Test
    public void hidesTheButtonsAndCountdownItHasNoDataFor() throws Exception {
        // The seed is replaced with a single published record that has only an email and one tab
        // with no sections.
        server.restart(FeatureTabHost.seedWith("features/info/infos",
                "[{\"id\":\"bare\",\"is_published\":true,\"email\":\"info@example.com\","
                        + "\"info_tabs\":[{\"title\":\"Only\",\"info_sections\":[]}]}]"));
        BaseStarterFragment fragment = FeatureTabHost.homeTab("info");
        FeatureTabHost.show(fragment);

        // The single tab confirms the replacement record is the one shown.
        assertTrue("the info tab shows", FeatureTabHost.waitFor(() -> {
            View root = fragment.getView();
            TabLayout tabs = root == null ? null : root.findViewById(R.id.tabs);
            return tabs != null && tabs.getTabCount() == 1;
        }, 15000));
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_email).getVisibility());
        // Only the email has data, so every other button and the countdown must be GONE, taking no
        // space, not just INVISIBLE.
        for (int id : new int[] {R.id.btn_phone, R.id.btn_map, R.id.btn_web, R.id.info_countdown}) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
    }
}
