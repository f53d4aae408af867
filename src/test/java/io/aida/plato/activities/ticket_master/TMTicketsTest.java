/*
 * Robolectric tests that drive the organiser's ticketing screens against a local test server held
 * by the FeatureTabHost.Server rule. Nearly every test first reaches a filled tickets list through
 * ticketsScreen, which logs in, opens the home screen and downloads the second organisation. From
 * there a test either feeds a code to the scanner through scan, or taps a button and builds the
 * screen it starts through open. What reached the server is read back with organiserGet, which
 * sends the stored organiser's Authorization header, and with checkIns, which counts one ticket's
 * logs as seen from a device named elsewhere. Screen loads run asynchronously, so assertions poll
 * through FeatureTabHost.waitFor with 20-second limits.
 */
package io.aida.plato.activities.ticket_master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.config.PreferenceStore;
import app.feature.AuthorRepository;
import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;

/**
 * From the ticketing home after the organiser's login (TMLoginTest.login): the Stand-in Organisation's
 * download button opens its tickets (TMTicketsActivity), which fetches the published tickets and the other devices'
 * check-ins. A scanned code opens the ticket (TMOrganiserScanActivity, TMTicketActivity), its check-in is kept on
 * the device and sent in bulk when the tickets screen shows again; a ticket checked in elsewhere is refused. A new
 * ticket (TMCreateTicketActivity), an edited one (TMEditTicketActivity), the settings' location and the analytics.
 * The organiser works at Main Hall (the location the settings store; the settings test picks another).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: every ticket and field row is laid out
public class TMTicketsTest {
    /**
     * JUnit builds a new test object for each method, so each test gets its own rule instance; the
     * fields test swaps the server's data through restart.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    /**
     * Assigned in setUp; organiserGet and the device-id check read stored preferences through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the scanner screen built in scan already holds the
        // camera permission.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Robolectric's media player needs media info for each data source it is handed; this
        // provider returns an empty one for any source, so playing a sound on a scan does not
        // fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the scanner's beep
        // Selects the organisation level that the screens, PreferenceStore and the URL helpers
        // below all read.
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        // Stores loc-1 as this device's location at that level; the tickets screen and the
        // settings then show it by name, Main Hall.
        PreferenceStore.setTmLocation(app, FeatureTabHost.LEVEL, "loc-1");
    }

    @Test
    public void aScannedTicketIsCheckedInAndSentToTheServer() throws Exception {
        // Kept as a controller rather than the activity so the screen can be paused and resumed
        // below.
        ActivityController<TMTicketsActivity> tickets = ticketsScreen();
        assertEquals("Main Hall", FeatureTabHost.text(tickets.get().findViewById(R.id.big_container), R.id.location_name));
        // scan returns the ticket screen the scanner starts for the code, already set up.
        TMTicketActivity ticket = scan(tickets.get(), "TICKET-ADA-2"); // the other code of Ada's ticket
        assertEquals("Ada Lovelace", ((TextView) ticket.findViewById(R.id.guestName)).getText().toString());
        ticket.findViewById(R.id.checkInButton).performClick();
        assertEquals("Checked in successfully", ShadowToast.getTextOfLatestToast());
        // The counter already shows the check-in here; the server only learns of it after the
        // pause and resume that follow.
        assertEquals("1 / 1", ((TextView) ticket.findViewById(R.id.adultsCheckedIn)).getText().toString());

        // Back on the tickets screen, the check-ins made on this device go to the server in bulk.
        tickets.pause().resume();
        // Resuming the tickets screen starts the upload, and the wait polls until the server holds
        // exactly one log for tk-1; checkIns returns -1 on any failure, so an error keeps the wait
        // going instead of passing it.
        assertTrue(FeatureTabHost.waitFor(() -> checkIns("tk-1") == 1, 20000));
        // It carries this device's id (set at the app's start), so other gates receive it and this one does not.
        String device = PreferenceStore.getDeviceId(app);
        // A non-empty id makes the match below point at this device's log rather than at an empty
        // field.
        assertFalse(device.isEmpty());
        // The server is asked as a device called elsewhere, and the answer holds the log tagged
        // with this device's id.
        assertTrue(organiserGet("ticket_logs.json?after=&device_id=elsewhere").contains("\"device_id\":\"" + device + "\""));
    }

    @Test
    public void aTicketCheckedInElsewhereIsRefused() throws Exception {
        // BADGE-3 opens a ticket whose allowed check-ins are already used up in the server's data,
        // so nothing is tapped here.
        TMTicketActivity ticket = scan(ticketsScreen().get(), "BADGE-3");
        assertEquals("Alan Turing", ((TextView) ticket.findViewById(R.id.guestName)).getText().toString());
        assertEquals("The Guest has checked in the maximum number of guests possible",
                ((TextView) ticket.findViewById(R.id.statusMessage)).getText().toString());
        // With no check-in left the check-in button is gone and only the PDF button remains.
        assertEquals(View.GONE, ticket.findViewById(R.id.checkInButton).getVisibility());
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.generatePdfButton).getVisibility());
    }

    @Test
    public void aNewTicketIsCreatedOpenedAndListed() throws Exception {
        // The controller is kept so the list can be resumed afterwards to show the new ticket.
        ActivityController<TMTicketsActivity> tickets = ticketsScreen();
        TMCreateTicketActivity form = open(tickets.get(), R.id.create_ticket, TMCreateTicketActivity.class);
        RecyclerView fields = form.findViewById(R.id.list);
        // The ticket type, then the organisation's fields: first name, email, company.
        assertTrue(FeatureTabHost.waitFor(() -> fields.getChildCount() == 4, 20000));
        ((EditText) fields.getChildAt(1).findViewById(R.id.label_edit)).setText("Barbara");
        ((EditText) fields.getChildAt(2).findViewById(R.id.label_edit)).setText("barbara@example.com");
        // Row 0 is the ticket type; tapping its field opens a chooser dialog, and picking list
        // position 1 gives the type the opened ticket later shows as VIP.
        fields.getChildAt(0).findViewById(R.id.label_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The form closes only once the server has accepted the ticket, then starts the new
        // ticket's screen.
        form.findViewById(R.id.createButton).performClick();

        assertTrue(FeatureTabHost.waitFor(form::isFinishing, 20000));
        // The screen started by the form is read from Robolectric's record and built by hand,
        // since Robolectric does not launch started activities itself.
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(TMTicketActivity.class.getName(), opened.getComponent().getClassName());
        TMTicketActivity ticket = Robolectric.buildActivity(TMTicketActivity.class, opened).setup().get();
        assertEquals("Barbara", ((TextView) ticket.findViewById(R.id.guestName)).getText().toString());
        assertEquals("VIP", ((TextView) ticket.findViewById(R.id.ticketType)).getText().toString());

        // Resuming reloads the list, which now holds four tickets.
        tickets.pause().resume();
        RecyclerView list = tickets.get().findViewById(R.id.tickets_list);
        assertTrue(FeatureTabHost.waitFor(() -> list.getChildCount() == 4, 20000));
        assertEquals("Barbara", FeatureTabHost.text(list.getChildAt(2), R.id.title)); // by name: Ada, Alan, Barbara, Grace
    }

    /** What the organiser typed into the new ticket's form is still there after leaving the app and coming back. */
    @Test
    public void aNewTicketFormKeepsWhatWasTypedAfterALeave() throws Exception {
        // The form is built here by hand instead of through open, so its controller stays
        // available for the lifecycle calls below.
        TMTicketsActivity tickets = ticketsScreen().get();
        tickets.findViewById(R.id.create_ticket).performClick();
        ActivityController<TMCreateTicketActivity> form =
                Robolectric.buildActivity(TMCreateTicketActivity.class, shadowOf(tickets).getNextStartedActivity()).setup();
        RecyclerView fields = form.get().findViewById(R.id.list);
        assertTrue(FeatureTabHost.waitFor(() -> fields.getChildCount() == 4, 20000));
        ((EditText) fields.getChildAt(1).findViewById(R.id.label_edit)).setText("Barbara");
        // Pause, stop, restart and resume is the path of leaving the app and returning without the
        // activity being destroyed; the same RecyclerView instance must still show what was typed.
        form.pause().stop().restart().resume();
        // Rows can be rebound on return, so the wait again expects all four rows before reading
        // row 1.
        assertTrue(FeatureTabHost.waitFor(() -> fields.getChildCount() == 4, 20000));
        assertEquals("Barbara", FeatureTabHost.text(fields.getChildAt(1), R.id.label_edit));
    }

    /** The organisation's own fields: a ticket shows what its guest typed, a new ticket's form the number's bounds. */
    @Test
    public void theOrganisationsFieldsShowTheTypedTextAndTheNumbersBounds() throws Exception {
        // seedEdited lets the lambda change the server's seed JSON before restart; here it adds
        // two organisation fields, Town with data_type 1 and Age with data_type 4 bounded 18 to
        // 120.
        server.restart(FeatureTabHost.seedEdited(seed -> {
            // Spliced into both field objects, giving each of them the same visible registration
            // setting.
            String shown = ", \"registration_config\": {\"visible\": true}";
            seed.getAsJsonObject("organisation").add("additional_user_fields", JsonParser.parseString("[{\"id\": \"uf-town\", \"name\": \"Town\","
                    + " \"data_type\": 1" + shown + "}, {\"id\": \"uf-age\", \"name\": \"Age\", \"data_type\": 4, \"config\": {\"min\": 18, \"max\": 120}" + shown + "}]"));
            // The first seeded user gets London for the Town field; TICKET-ADA-2 opens that user's
            // ticket, as the row check below shows.
            seed.getAsJsonArray("users").get(0).getAsJsonObject().add("additional_fields", JsonParser.parseString("{\"uf-town\": \"London\"}"));
        }));
        // Repeats setUp's call now that the server has been restarted with the edited data.
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        ActivityController<TMTicketsActivity> tickets = ticketsScreen();
        RecyclerView rows = scan(tickets.get(), "TICKET-ADA-2").findViewById(R.id.formList);
        // The ticket id, first name, email, company, then the organisation's fields.
        assertTrue(FeatureTabHost.waitFor(() -> rows.getChildCount() == 6, 20000));
        // Rows run ticket id, first name, email, company, Town, Age, so row 4 is Town and row 5 is
        // Age.
        assertEquals("Town", FeatureTabHost.text(rows.getChildAt(4), R.id.label));
        assertEquals("London", FeatureTabHost.text(rows.getChildAt(4), R.id.label_edit));

        // The new ticket form lists the type row, the three built-in fields, then Town and Age,
        // making six rows with Age at index 5.
        RecyclerView fields = open(tickets.get(), R.id.create_ticket, TMCreateTicketActivity.class).findViewById(R.id.list);
        assertTrue(FeatureTabHost.waitFor(() -> fields.getChildCount() == 6, 20000));
        // The hint is built from the field's config and ends in a space, so the comparison is
        // exact, trailing space included.
        assertEquals("Min 18 Max 120 ", FeatureTabHost.text(fields.getChildAt(5), R.id.hint_label));
    }

    @Test
    public void aTicketWithoutATypeIsNotCreated() throws Exception {
        TMCreateTicketActivity form = open(ticketsScreen().get(), R.id.create_ticket, TMCreateTicketActivity.class);
        // No type has been picked, so the create request is refused.
        form.findViewById(R.id.createButton).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> "Create failed".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The form stays open after the failure, and its create button stays visible so the
        // organiser can try again.
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.createButton).getVisibility());
    }

    @Test
    public void aListedTicketIsEdited() throws Exception {
        // The list is sorted by name, and the third row (index 2) is the ticket tk-2 that is
        // checked on the server below.
        RecyclerView list = ticketsScreen().get().findViewById(R.id.tickets_list);
        assertEquals("Grace Hopper", FeatureTabHost.text(list.getChildAt(2), R.id.title));
        list.getChildAt(2).performClick();
        // The tapped row's started screen is read from the application's record of started
        // activities.
        Intent opened = shadowOf(app).getNextStartedActivity();
        TMTicketActivity ticket = Robolectric.buildActivity(TMTicketActivity.class, opened).setup().get();
        TMEditTicketActivity form = open(ticket, R.id.editTicket, TMEditTicketActivity.class);
        // The edit form shows only the three organisation fields, with no ticket type row.
        RecyclerView fields = form.findViewById(R.id.recyclerView);
        // The organisation's fields: first name, email, company.
        assertTrue(FeatureTabHost.waitFor(() -> fields.getChildCount() == 3, 20000));
        ((EditText) fields.getChildAt(2).findViewById(R.id.label_edit)).setText("Navy Research Lab");
        form.findViewById(R.id.saveButton).performClick();

        assertTrue(FeatureTabHost.waitFor(form::isFinishing, 20000));
        // A successful save finishes the form with RESULT_OK and the updated ticket JSON under the
        // ticket extra.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Read back from the server, which proves the edit was sent and not only shown on the
        // device.
        JsonObject saved = JsonParser.parseString(organiserGet("tickets/tk-2.json")).getAsJsonObject();
        assertEquals("Navy Research Lab", saved.getAsJsonObject("user").get("company").getAsString());
        assertTrue(shadowOf(form).getResultIntent().getStringExtra("ticket").contains("Navy Research Lab"));
    }

    @Test
    public void theSettingsPickALocationAndTheAnalyticsCountItsCheckIns() throws Exception {
        TMTicketsActivity tickets = ticketsScreen().get();
        tickets.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(tickets).getNextStartedActivity();
        assertEquals(TMSettingsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TMSettingsActivity> settings = Robolectric.buildActivity(TMSettingsActivity.class, intent).setup();
        // The settings show the location stored in setUp.
        assertEquals("Main Hall", ((TextView) settings.get().findViewById(R.id.location_status)).getText().toString());

        TMSelectLocationActivity picker = open(settings.get(), R.id.location_card, TMSelectLocationActivity.class);
        RecyclerView locations = picker.findViewById(R.id.locationList);
        assertTrue(FeatureTabHost.waitFor(() -> locations.getChildCount() == 3, 20000)); // None, Main Hall, Room B
        // Index 2 is Room B; picking it finishes the picker at once, without a wait.
        locations.getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        // The settings screen reads the stored location again when it resumes.
        settings.pause().resume();
        assertEquals("Room B", ((TextView) settings.get().findViewById(R.id.location_status)).getText().toString());

        TMAnalyticsActivity analytics = open(settings.get(), R.id.analytics_card, TMAnalyticsActivity.class);
        RecyclerView rows = analytics.findViewById(R.id.list);
        assertTrue(FeatureTabHost.waitFor(() -> rows.getChildCount() == 3, 20000));
        // Row 1 is Main Hall; the totals per row come from the check-ins in the server's data.
        assertEquals("Main Hall", FeatureTabHost.text(rows.getChildAt(1), R.id.title));
        assertEquals("Total Checkins - 1", FeatureTabHost.text(rows.getChildAt(1), R.id.total_checkins));
        assertEquals("Total Checkins - 1", FeatureTabHost.text(rows.getChildAt(2), R.id.total_checkins));
        assertEquals("Total Checkins - 0", FeatureTabHost.text(rows.getChildAt(0), R.id.total_checkins));
    }

    /**
     * The organiser logs in; on the ticketing home the Stand-in Organisation (after DevCon 2031) is not on the device
     * yet, and its download button fetches it and opens its tickets, which show once fetched.
     */
    private ActivityController<TMTicketsActivity> ticketsScreen() throws Exception {
        // TMLoginTest.login signs the organiser in, and the wait lasts until the login screen
        // starts the home screen.
        TMLoginActivity login = TMLoginTest.login("secret123");
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
        TMHomeActivity home = Robolectric.buildActivity(TMHomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView organisations = home.findViewById(R.id.recyclerView);
        // Two organisations are listed, and the second one (index 1) is the one not yet on the
        // device.
        assertTrue(FeatureTabHost.waitFor(() -> organisations.getChildCount() == 2, 20000));
        // Its download button fetches the organisation and then starts its tickets screen.
        organisations.getChildAt(1).findViewById(R.id.circular_progress_button_organisation).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TMTicketsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TMTicketsActivity> tickets = Robolectric.buildActivity(TMTicketsActivity.class, intent).setup();
        RecyclerView list = tickets.get().findViewById(R.id.tickets_list);
        // Three seeded tickets must be listed before returning, so every caller starts from a
        // filled list.
        assertTrue(FeatureTabHost.waitFor(() -> list.getChildCount() == 3, 20000));
        return tickets;
    }

    /** Taps the view and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        // The tap starts the target screen through an intent; Robolectric only records it, so the
        // intent is taken, its class is checked, and the activity is built and taken through
        // create, start and resume by setup.
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the scanner from the tickets screen and lets its camera read the code; the ticket screen it opens. */
    private TMTicketActivity scan(TMTicketsActivity tickets, String code) throws Exception {
        TMOrganiserScanActivity scanner = open(tickets, R.id.scan_button, TMOrganiserScanActivity.class);
        // The decorated scanner wraps the BarcodeView that holds the decode callback.
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        // BarcodeView keeps its decode callback in a private field named callback, so reflection
        // is used to read it.
        java.lang.reflect.Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        // The field is null until the scanner begins decoding, so the wait polls it; an access
        // failure is rethrown as an AssertionError to end the test.
        assertTrue(FeatureTabHost.waitFor(() -> { try { return field.get(camera) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } }, 20000));
        ((BarcodeCallback) field.get(camera)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        // The scanner reacts within that call by starting the ticket screen for the code.
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(TMTicketActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TMTicketActivity.class, intent).setup().get();
    }

    /** The check-ins the server holds for the ticket (asked as another device). */
    private int checkIns(String ticketId) {
        try {
            int count = 0;
            for (JsonElement log : JsonParser.parseString(organiserGet("ticket_logs.json?after=&device_id=elsewhere")).getAsJsonArray()) {
                if (log.getAsJsonObject().get("ticket_id").getAsString().equals(ticketId)) count++;
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The server's answer to a GET of the organisation's path, as the signed-in organiser. */
    private String organiserGet(String path) throws Exception {
        // buildUrl resolves the path against the organisation level's base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(FeatureTabHost.LEVEL.buildUrl(null, path)).openConnection();
        // The stored author renders the Authorization header value, so the request runs as the
        // signed-in organiser.
        connection.setRequestProperty("Authorization", new AuthorRepository(app, FeatureTabHost.LEVEL).getStoredAuthor()
                .render(PreferenceStore.instance, app, FeatureTabHost.LEVEL));
        // HttpURLConnection throws on an error status when the body is read, so a refused request
        // fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
