/*
 * Checks the Exhibitors home tab against the server's seed with a signed-in user. openExhibitor
 * builds the tab, checks the tapped row's name, follows the click's intent into
 * FeatureModalActivity2 and waits for the details to show. One test then reads the details of an
 * exhibitor with every card filled. The other checks that the empty cards of a second exhibitor
 * are GONE.
 */
package app.exhibitor;

import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;

/**
 * The Exhibitors tab lists the stand-in server's exhibitors (Acme Robotics, Blue Sky Drones); a tap opens the
 * exhibitor's details (FeatureModalActivity2 / ExhibitorFragment) with its contact person, phone, products gallery
 * and brochures; the cards of fields an exhibitor lacks are hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {
    /**
     * signedIn gives each test a fresh install and a new server, fetches the organisation and logs
     * a user in before the test body runs.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    /**
     * Returns null until the tab has a view, so the wait in openExhibitor can call it from the
     * first poll onward.
     */
    private static RecyclerView list(View root) {
        return root == null ? null : (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    /** Shows the Exhibitors tab, taps the exhibitor at the position and opens the details screen it asks for. */
    private static View openExhibitor(int position, String name) throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("exhibitors");
        AppCompatActivity host = FeatureTabHost.show(tab);
        // Exactly two rows must be laid out before a position is used, so either position 0 or 1
        // is then safe to read.
        assertTrue("two exhibitors show", FeatureTabHost.waitFor(() -> list(tab.getView()) != null
                && list(tab.getView()).getChildCount() == 2, 20000));
        View row = list(tab.getView()).getChildAt(position);
        assertEquals(name, text(row, R.id.title));
        row.performClick();
        // The click records an activity start on the host instead of launching it. assertNotNull
        // gives a clear failure if the row starts nothing.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FeatureModalActivity2.class.getName(), opened.getComponent().getClassName());
        // The details screen is built from the recorded intent. Its android.R.id.content root
        // covers every view the modal shows.
        FeatureModalActivity2 modal = Robolectric.buildActivity(FeatureModalActivity2.class, opened).setup().get();
        View root = modal.findViewById(android.R.id.content);
        // A shown email view is the ready signal, because both exhibitors have an email. A field
        // such as the phone would never be shown for the second exhibitor, whose phone card is
        // GONE, so waiting on it would time out.
        assertTrue("the exhibitor's details show", FeatureTabHost.waitFor(() -> root.findViewById(R.id.email) != null
                && root.findViewById(R.id.email).isShown(), 20000));
        return root;
    }

    @Test
    public void exhibitorsTabListsTheExhibitorsAndOpensOneWithItsDetails() throws Exception {
        View root = openExhibitor(0, "Acme Robotics");
        assertEquals("Acme Robotics", text(root, R.id.title));
        assertEquals("Hall A", text(root, R.id.hall));
        assertEquals("Grace Hopper", text(root, R.id.contact_person));
        assertEquals("+15550101", text(root, R.id.phone));
        assertEquals("1 Robot Way, Springfield", text(root, R.id.address));
        assertEquals("Industrial robots for every line.", text(root, R.id.about));
        assertEquals("Robotics", text(root, R.id.categories));
        RecyclerView products = (RecyclerView) root.findViewById(R.id.products_list);
        // The products gallery is polled until both photos are laid out, while the one document is
        // counted at once.
        assertTrue("the products gallery shows its two photos", FeatureTabHost.waitFor(() -> products.getChildCount() == 2, 5000));
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.documents_list)).getChildCount());
    }

    @Test
    public void cardsOfMissingFieldsAreHidden() throws Exception {
        View root = openExhibitor(1, "Blue Sky Drones");
        assertEquals("fly@bluesky.example", text(root, R.id.email));
        // GONE is asserted rather than INVISIBLE, so the hidden cards take up no space in the
        // layout.
        assertEquals(View.GONE, root.findViewById(R.id.phone_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.contact_person_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.address_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.products_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.documents_card).getVisibility());
    }
}
