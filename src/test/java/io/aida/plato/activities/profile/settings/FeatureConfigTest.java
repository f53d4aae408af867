/*
 * Tests the feature config form against a local server. The shared helper starts the server,
 * points the app at it through the plato.base_url property and loads the organisation. It
 * optionally signs in, then opens the feature settings list and clicks its first row. It builds
 * the config activity from the intent that click recorded and waits for two form rows. One test
 * toggles the switch, picks a choice, saves, and reads the organisation again to check the stored
 * config. The other test saves without a session and checks that the form stays open.
 */
package io.aida.plato.activities.profile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import stubserver.StubServer;

/**
 * A configurable feature of the settings' feature list opens its config form
 * (FeatureConfigModalActivity, NewSlotFragment on FormAdapter); a switch and a choice are saved on the stand-in server
 * (update_config) and the organisation fetched again carries them. Error path: without a session the save fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {
    /**
     * Assigned only inside configForm, so each test gets its own server, and tearDown stops it
     * after the test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The config form of the first configurable feature (Polls), opened from the feature settings list. */
    private Activity configForm(boolean signIn) throws Exception {
        server = StubServer.start(0);
        // The property has to be set before the organisation fetch on the next line, so that every
        // request goes to this server.
        System.setProperty("plato.base_url", server.baseUrl());
        // Loads the organisation for LEVEL before any screen opens; the returned value is not kept
        // here.
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        if (signIn) {
            // Skipping this leaves no session, which is the case withoutASessionTheSaveFails
            // relies on.
            FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureSettingsModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).applyExtras();
        Activity features = Robolectric.buildActivity(FeatureSettingsModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> rows(features) > 0, 15000));
        ((RecyclerView) features.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeatureConfigModalActivity.class.getName(), started.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(FeatureConfigModalActivity.class, started).setup().resume().get();
        // Exactly two rows are expected: row 0 holds the switch and row 1 the choice, both of
        // which the save test uses.
        assertTrue(FeatureTabHost.waitFor(() -> rows(form) == 2, 15000));
        return form;
    }

    /**
     * Returns -1 while the list or its adapter is missing, so that the waits for more than 0 rows
     * or exactly 2 rows stay false. RecyclerView adds child views only in a layout pass, so a
     * fixed 480×800 pass is run before counting the attached rows.
     */
    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        if (list == null || list.getAdapter() == null) return -1;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    @Test
    public void aFeaturesSwitchAndChoiceAreSaved() throws Exception {
        Activity form = configForm(true);
        RecyclerView list = form.findViewById(R.id.list);
        ((SwitchButton) list.getChildAt(0).findViewById(R.id.label_edit)).toggle();
        // The condition never holds, so this is a plain wait of about a second, and its result is
        // ignored.
        FeatureTabHost.waitFor(() -> false, 1000);
        list.getChildAt(1).findViewById(R.id.label_edit).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the entry at position 1; the assertion below expects it to be stored as
        // after_voting.
        choices.getListView().performItemClick(null, 1, 1);

        form.findViewById(R.id.create_button).performClick();
        // The form finishes only after a successful save, so this also waits for the request to
        // complete.
        assertTrue(FeatureTabHost.waitFor(form::isFinishing, 15000));
        // Fetches the organisation again, so the config comes from the server rather than from the
        // form. The defaults false and "" make a missing key fail the assertions.
        JsonConfig config = FeatureTabHost.organisation(FeatureTabHost.LEVEL).getFeatureById("polls").getConfig();
        assertTrue(config.getBoolean("allow_all_users", false));
        assertEquals("after_voting", config.getString("view_results", ""));
    }

    @Test
    public void withoutASessionTheSaveFails() throws Exception {
        Activity form = configForm(false);
        form.findViewById(R.id.create_button).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // On failure the form stays open and the button is enabled again.
        assertTrue(!form.isFinishing() && ((Button) form.findViewById(R.id.create_button)).isEnabled());
    }
}
