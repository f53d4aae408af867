/*
 * Follows the admin path from the Polls tab to a created poll. openForm taps the tab's add button,
 * builds NewPollModalActivity from the intent that tap started, and waits for the create button.
 * The form is filled by setting values on NewPollFragment's private formItems list through
 * reflection, and then create is tapped. Results are read back from the server: the published list
 * for a created poll, and the full list to show that a refused poll added nothing. One test lays
 * out the form list by hand so its last row, the view-results choice, exists to be tapped.
 */
package app.polls2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import app.forms.FormItemList;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.polls.NewPollModalActivity;
import io.aida.plato.app.R;

/**
 * An admin opens the new-poll form from the Polls tab's add button (NewPollModalActivity, NewPollFragment), fills
 * the question and options and creates it: it reaches the server (polls/crublish), published, and the form closes. A
 * poll without a question is refused with the form's message and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPollTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void anAdminsNewPollReachesTheServerPublished() throws Exception {
        NewPollModalActivity modal = openForm();
        // Values go straight onto the form items. options is JSON array text, and its empty middle
        // entry does not survive the create.
        form(modal).findByKey("question").setValue("Which track next year?");
        form(modal).findByKey("options").setValue("[\"Mobile\",\"\",\"Cloud\"]");
        modal.findViewById(R.id.create_button).performClick();

        assertTrue("the form closes", FeatureTabHost.waitFor(modal::isFinishing, 20000));
        // Three published polls after the create, the new one first in the list.
        JSONArray polls = new JSONArray(FeatureTabHost.serverGet(level, "features/polls/polls/published"));
        assertEquals(3, polls.length());
        JSONObject made = polls.getJSONObject(0);
        assertEquals("Which track next year?", made.getString("question"));
        // Two options rather than three: the empty string between Mobile and Cloud was left out,
        // so Cloud sits at index 1.
        assertEquals(2, made.getJSONArray("poll_options").length());
        assertEquals("Cloud", made.getJSONArray("poll_options").getJSONObject(1).getString("option"));
    }

    @Test
    public void aPollWithoutAQuestionIsRefused() throws Exception {
        NewPollModalActivity modal = openForm();
        form(modal).findByKey("options").setValue("[\"Mobile\",\"Cloud\"]");
        modal.findViewById(R.id.create_button).performClick();
        // Nothing signals that the refusal is done, so the test waits a fixed second (the
        // condition never holds) before checking.
        FeatureTabHost.waitFor(() -> false, 1000);

        assertEquals("Question is mandatory", ShadowToast.getTextOfLatestToast());
        // The full list, published or not, still holds four polls; a stored poll would have made
        // it five.
        assertEquals(4, new JSONArray(FeatureTabHost.serverGet(level, "features/polls/polls")).length());
    }

    @Test
    public void theViewResultsChoiceIsPickedFromItsOptions() throws Exception {
        NewPollModalActivity modal = openForm();
        form(modal).findByKey("question").setValue("Which track next year?");
        form(modal).findByKey("options").setValue("[\"Mobile\",\"Cloud\"]");
        RecyclerView list = modal.findViewById(R.id.form_list);
        // The list gets no size on its own here, so it is measured and laid out at 480 by 2400
        // pixels. Without that the RecyclerView lays out no rows and getChildAt finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        // The last laid-out row is the view-results field, whose label starts at After Voting.
        TextView choice = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.label_edit);
        assertEquals("After Voting", choice.getText().toString());
        choice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        modal.findViewById(R.id.create_button).performClick();

        assertTrue("the form closes", FeatureTabHost.waitFor(modal::isFinishing, 20000));
        JSONObject made = new JSONArray(FeatureTabHost.serverGet(level, "features/polls/polls/published")).getJSONObject(0);
        assertEquals("always", made.getString("view_results"));
    }

    /** The Polls tab's add button (shown to an admin) opens the new-poll form. */
    private NewPollModalActivity openForm() throws Exception {
        // show returns the host activity, whose first fragment is taken to be the Polls tab.
        AppCompatActivity host = FeatureTabHost.show(FeatureTabHost.homeTab("polls"));
        BaseStarterFragment tab = (BaseStarterFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Waits for VISIBLE, not just for the view to exist, because the add button is the one
        // shown to an admin.
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.addPollButton) != null
                && tab.getView().findViewById(R.id.addPollButton).getVisibility() == View.VISIBLE, 20000));
        tab.getView().findViewById(R.id.addPollButton).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(NewPollModalActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is only recorded, not launched, so the modal is built and set up from
        // it here.
        NewPollModalActivity modal = Robolectric.buildActivity(NewPollModalActivity.class, opened).setup().get();
        assertTrue("the form shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.create_button) != null, 20000));
        return modal;
    }

    /** The form's items (what the user's typing fills in). */
    private static FormItemList form(NewPollModalActivity modal) throws Exception {
        Fragment fragment = modal.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // formItems is private, so it is read by reflection. The list returned is the fragment's
        // own, so setValue on it changes what create sends.
        java.lang.reflect.Field items = NewPollFragment.class.getDeclaredField("formItems");
        items.setAccessible(true);
        return (FormItemList) items.get(fragment);
    }
}
