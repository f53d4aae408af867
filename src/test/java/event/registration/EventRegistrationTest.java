/*
 * Tests that drive the event home's register button into EventRegistrationFormModalActivity and
 * then check what the server holds. The helper form sets a system property and, given a seed,
 * restarts the server with it. It then picks the organisation, signs in, opens the event home and
 * clicks Register, and builds the form from the recorded intent. orders reads the event's ticket
 * orders and turns any failure into an empty array, so a failed read counts as zero orders.
 * tearDown clears the property so later tests do not inherit it.
 */
package event.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import app.feature2.FeatureTabHost;
import app.pair.EventHomeTest;
import io.aida.plato.activities.lannelix.event_registration.EventRegistrationFormModalActivity;
import io.aida.plato.app.R;

/**
 * The event home's register button opens the registration form (EventRegistrationFormModalActivity) for a signed-in
 * user who is not yet in the event; the sent form makes and captures the ticket order of the event's first ticket type
 * on the server and closes; a mandatory field left blank is refused on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRegistrationTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertion failed, so the property never leaks
        // into another test class.
        System.clearProperty("plato.event_home_platform");
    }

    /** Grace (not in DevCon) signed in; the form that DevCon's event home opens from its register button. */
    private Activity form(Path seed) throws Exception {
        System.setProperty("plato.event_home_platform", "true");
        // A null seed keeps the server as it is. A path restarts the server before sign-in, so the
        // app reads the edited organisation from the start.
        if (seed != null) {
            server.restart(seed);
        }
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        Activity home = EventHomeTest.open("DevCon 2031");
        // Waits up to 20000 ms for modal content that holds a register_button whose text is
        // Register. The click below needs exactly that state.
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(home) != null
                && FeatureTabHost.modalContent(home).findViewById(R.id.register_button) != null && "Register".equals(FeatureTabHost.text(FeatureTabHost.modalContent(home), R.id.register_button)), 20000));
        FeatureTabHost.modalContent(home).findViewById(R.id.register_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(EventRegistrationFormModalActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the form is built and set up from it
        // here to give it real views.
        Activity form = Robolectric.buildActivity(EventRegistrationFormModalActivity.class, opened).setup().get();
        assertTrue("the form shows", FeatureTabHost.waitFor(() -> form.findViewById(R.id.register_submit) != null
                && form.findViewById(R.id.register_submit).isShown(), 20000));
        return form;
    }

    private static JSONArray orders() {
        try {
            return new JSONArray(FeatureTabHost.serverGet(EventHomeTest.DEVCON, "ticket_orders"));
        } catch (Throwable e) {
            return new JSONArray();
        }
    }

    @Test
    public void theSentFormMakesAndCapturesATicketOrder() throws Exception {
        Activity form = form(null);
        form.findViewById(R.id.register_submit).performClick();
        // Each part of the check fetches orders() afresh. The single order's status of 1 is what
        // counts as captured.
        assertTrue("the order is made and captured", FeatureTabHost.waitFor(() -> orders().length() == 1
                && orders().optJSONObject(0).optInt("status") == 1, 20000));
        assertEquals("tt-devcon", orders().getJSONObject(0).getString("ticket_type_id"));
        assertTrue("the form closes", FeatureTabHost.waitFor(form::isFinishing, 10000));
        FeatureTabHost.serverGet(EventHomeTest.DEVCON, "users/2/user"); // Grace is now the event's user (else a 404)
    }

    @Test
    public void aBlankMandatoryFieldIsRefused() throws Exception {
        JsonObject shirt = new JsonObject();
        shirt.addProperty("id", "af-shirt");
        shirt.addProperty("name", "T-shirt size");
        shirt.addProperty("data_type", 1);
        shirt.addProperty("mandatory", true);
        JsonArray fields = new JsonArray();
        fields.add(shirt);
        // Adds one mandatory field, af-shirt with data_type 1, to the first sub-organisation of an
        // edited seed. form(file) then restarts the server with that seed.
        Path file = FeatureTabHost.seedEdited(seed -> seed.getAsJsonArray("sub_organisations").get(0).getAsJsonObject()
                .add("additional_user_fields", fields));

        Activity form = form(file);
        form.findViewById(R.id.register_submit).performClick();
        assertEquals("Please fill all mandatory fields", ShadowToast.getTextOfLatestToast());
        // A fixed 1000 ms wait, since the condition is never true. It gives any order request the
        // click might have sent time to reach the server before the count is read.
        FeatureTabHost.waitFor(() -> false, 1000);
        assertEquals(0, orders().length());
        assertTrue(!form.isFinishing());
    }
}
