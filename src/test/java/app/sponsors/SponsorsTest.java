/*
 * Checks the sponsors feature against a signed-in server that the JUnit rule supplies to each
 * test. One test checks the list's three cards in category order with shared section headers, then
 * opens one sponsor's details. The others check narrowing by a category checkbox in the filter
 * panel and narrowing by search text. Each test builds a fresh SponsorsFragment, shows it in a
 * host activity, and polls with waitFor until the RecyclerView has three children, because loading
 * is asynchronous. The list and box helpers return null while their views are absent, so they can
 * sit inside polled conditions.
 */
package app.sponsors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import io.aida.plato.activities.sponsors.SponsorModalActivity;
import io.aida.plato.app.R;

/**
 * The Sponsors feature lists the sponsors of the stand-in server's sponsor categories (Gold: Acme Rockets,
 * Globex; Silver: Initech), the search narrows them by company name, and tapping one opens SponsorModalActivity
 * with its details.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {
    /**
     * The rule gives each test its own server with the user already signed in.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    /**
     * A null root means the fragment's view is not created yet; returning null lets waitFor keep
     * polling.
     */
    private static RecyclerView list(View root) {
        return root == null ? null : (RecyclerView) root.findViewById(R.id.sponsor_list);
    }

    private static String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.title_no_cover)).getText().toString();
    }

    @Test
    public void sponsorsTabShowsTheServersSponsorsByCategoryAndOpensOne() throws Exception {
        SponsorsFragment sponsors = new SponsorsFragment();
        sponsors.setArguments(FeatureTabHost.arguments("sponsors", "Sponsors"));
        AppCompatActivity host = FeatureTabHost.show(sponsors);
        assertTrue("three sponsor cards show", FeatureTabHost.waitFor(() -> list(sponsors.getView()) != null
                && list(sponsors.getView()).getChildCount() == 3, 20000));
        RecyclerView list = list(sponsors.getView());
        assertEquals("Acme Rockets", name(list, 0));
        assertEquals("Globex", name(list, 1));
        assertEquals("Initech", name(list, 2));
        // The list's adapter is a wrapper; the SponsorAdapter inside it holds the header ids.
        SponsorAdapter adapter = (SponsorAdapter) ((app.recycler.AdapterWrapper) list.getAdapter()).getWrappedAdapter();
        // Gold's two sponsors share one header, Silver's sponsor starts another.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        // Equal header ids put cards 0 and 1 under one header; a different id at card 2 starts a
        // new section.
        assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));

        list.getChildAt(1).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SponsorModalActivity.class.getName(), opened.getComponent().getClassName());
        // The tap passes the sponsor as a JSON string extra; the second card's id shows the intent
        // is for the tapped row.
        assertEquals("sponsor-2", new JSONObject(opened.getStringExtra("sponsor")).getString("id"));

        SponsorModalActivity modal = Robolectric.buildActivity(SponsorModalActivity.class, opened).setup().get();
        View root = modal.findViewById(android.R.id.content);
        // The modal's details load asynchronously, so the email text is polled rather than read at
        // once.
        assertTrue("the sponsor's details show", FeatureTabHost.waitFor(() -> root.findViewById(R.id.email) != null
                && "info@globex.example".equals(((TextView) root.findViewById(R.id.email)).getText().toString()), 20000));
        assertEquals("Worldwide logistics.", ((TextView) root.findViewById(R.id.about)).getText().toString());
        // Globex has no phone: its phone card is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.phone_card).getVisibility());
    }

    /** The filter button's panel shows the categories; applying one narrows the list to its sponsors. */
    @Test
    public void theFilterPanelNarrowsTheSponsorsByCategory() throws Exception {
        SponsorsFragment sponsors = new SponsorsFragment();
        sponsors.setArguments(FeatureTabHost.arguments("sponsors", "Sponsors"));
        AppCompatActivity host = FeatureTabHost.show(sponsors);
        assertTrue(FeatureTabHost.waitFor(() -> list(sponsors.getView()) != null
                && list(sponsors.getView()).getChildCount() == 3, 20000));
        sponsors.requireView().findViewById(R.id.filter_button).performClick();
        // The panel is looked up in the host activity, not in the fragment's view.
        View panel = host.findViewById(R.id.filter_view);
        // box returns null until the panel has built its checkboxes, hence the null check before
        // isShown.
        assertTrue("the categories show", FeatureTabHost.waitFor(() -> box(panel, "Silver") != null && box(panel, "Silver").isShown(), 10000));
        box(panel, "Silver").setChecked(true);
        panel.findViewById(R.id.apply_filter).performClick();
        // The apply button narrows the list to the checked category's single sponsor.
        assertTrue(FeatureTabHost.waitFor(() -> list(sponsors.getView()).getChildCount() == 1, 5000));
        assertEquals("Initech", name(list(sponsors.getView()), 0));
    }

    /**
     * Scans the panel's filter_list children in order and returns the first checkbox whose text
     * equals the title exactly. It returns null if the container is missing or nothing matches;
     * the cast assumes every child is a CheckBox.
     */
    private static android.widget.CheckBox box(View panel, String title) {
        android.widget.LinearLayout boxes = panel.findViewById(R.id.filter_list);
        for (int i = 0; boxes != null && i < boxes.getChildCount(); i++) {
            if (title.contentEquals(((android.widget.CheckBox) boxes.getChildAt(i)).getText())) {
                return (android.widget.CheckBox) boxes.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchTextNarrowsTheSponsorsByCompanyName() throws Exception {
        SponsorsFragment sponsors = new SponsorsFragment();
        sponsors.setArguments(FeatureTabHost.arguments("sponsors", "Sponsors"));
        FeatureTabHost.show(sponsors);
        assertTrue(FeatureTabHost.waitFor(() -> list(sponsors.getView()) != null
                && list(sponsors.getView()).getChildCount() == 3, 20000));
        RecyclerView list = list(sponsors.getView());
        SponsorAdapter adapter = (SponsorAdapter) ((app.recycler.AdapterWrapper) list.getAdapter()).getWrappedAdapter();
        // An empty CategoryList2 applies no category filter. The uppercase query still matches one
        // mixed-case name, so this match ignores case.
        adapter.filter(new io.aida.plato.models.CategoryList2(), "INI");
        assertTrue(FeatureTabHost.waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals("Initech", name(list, 0));
        // Empty search text brings back all three cards.
        adapter.filter(new io.aida.plato.models.CategoryList2(), "");
        assertTrue(FeatureTabHost.waitFor(() -> list.getChildCount() == 3, 5000));
    }
}
