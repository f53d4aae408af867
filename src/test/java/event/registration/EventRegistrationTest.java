package event.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.lannelix.event_registration.EventRegistrationFormModalActivity;
import io.aida.plato.app.R;

/**
 * C8: the registration form (EventRegistrationFormModalActivity, as the session card's register button opens it) sends
 * the form: the ticket order of the event's first ticket type is made and captured on the server, and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRegistrationTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    private static JSONArray orders() {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "ticket_orders"));
        } catch (Throwable e) {
            return new JSONArray();
        }
    }

    @Test
    public void theSentFormMakesAndCapturesATicketOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventRegistrationFormModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL).putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true).putString("title", "Register").applyExtras();
        EventRegistrationFormModalActivity form = Robolectric.buildActivity(EventRegistrationFormModalActivity.class, intent).setup().get();
        assertTrue("the form shows", FeatureTabHost.waitFor(() -> form.findViewById(R.id.register_submit) != null
                && form.findViewById(R.id.register_submit).isShown(), 20000));
        form.findViewById(R.id.register_submit).performClick();
        assertTrue("the order is made and captured", FeatureTabHost.waitFor(() -> orders().length() == 1
                && orders().optJSONObject(0).optInt("status") == 1, 20000));
        assertEquals("tt-general", orders().getJSONObject(0).getString("ticket_type_id"));
        assertTrue("the form closes", FeatureTabHost.waitFor(form::isFinishing, 10000));
    }
}
