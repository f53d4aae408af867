/*
 * Tests meeting slots and requests against a signed-in server rule, reading slot state back from
 * users/1/slots. The calendar tab is created on first use and kept in a field. Rows are tapped and
 * the started intent is rebuilt into an activity with Robolectric. Covered flows: accepting a
 * pending request, accepting one cancelled over HTTP meanwhile, inviting a user found by name, and
 * requesting a slot from a profile. Also covered are the asker's calendar times and a
 * meetings-with-user list built from server JSON.
 */
package app.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.PreferenceStore;
import app.util.IntentExtrasBuilder;
import app.feature2.FeatureTabHost;
import app.ui.base.StringResolver;
import io.aida.plato.activities.my_calendar.AddUserToSlotModalActivity;
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity;
import io.aida.plato.activities.connects.UserProfileTest;
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity;
import io.aida.plato.activities.my_calendar.MySlotModalActivity;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.app.R;

/**
 * Grace asks Ada for a meeting from Ada's profile (the Connect tab's) on her slot screen (SelectSlotModalActivity): only
 * Ada's free slot is offered, and requesting it sends the request. From my calendar: Grace's pending request for Ada's second slot opens ConfirmMeetingModalActivity, where Ada
 * accepts it (the slot is then booked on the server, and back on the calendar the meeting opens as accepted); a free slot's screen invites Alan, found by name, to it.
 * The meetings with Grace (MeetingsWithUserModalActivity, as her profile opens it) list her pending request, which
 * opens on the confirm screen. Grace's calendar lists the meeting Ada accepted for her, reading its start, then its end. Error path: accepting a request that was cancelled meanwhile shows the error and offers the button again.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
    /**
     * The rule starts the server already signed in. Tests needing another user sign in again, and
     * one test restarts the server with a new seed.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks a slot up by id in the server's current slot list. A missing id fails with an
     * AssertionError naming it, instead of a null further on.
     */
    private JsonObject serverSlot(String id) throws Exception {
        JsonArray slots = JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "users/1/slots")).getAsJsonArray();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return slots.get(i).getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /**
     * Created on the first calendarRow call and then reused. A second tap in the same test
     * therefore reads the same tab, which the refetch check in acceptsAMeetingRequest depends on.
     */
    private MyCalendarFragment tab;

    /** Taps the calendar's row at the position (the calendar tab shown the first time); the intent it starts. */
    private Intent tapCalendarRow(int position, String title) throws Exception {
        // Always waits for exactly two rows; position picks the row, and title is checked before
        // the click.
        calendarRow(2, position, title).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The calendar's row at the position, once it lists the rows (the calendar tab shown the first time). */
    private View calendarRow(int rows, int position, String title) throws Exception {
        if (tab == null) {
            tab = (MyCalendarFragment) FeatureTabHost.homeTab("my_calendar");
            FeatureTabHost.show(tab);
        }
        // The wait is for an exact row count, so a seed with more or fewer calendar entries fails
        // here after 20000 ms.
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.calendar_list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.calendar_list)).getChildCount() == rows, 20000));
        View row = ((RecyclerView) tab.getView().findViewById(R.id.calendar_list)).getChildAt(position);
        // Checking the title guards against tapping the wrong row when the order changes.
        assertEquals(title, ((TextView) row.findViewById(R.id.calendar_title)).getText().toString());
        return row;
    }

    private FragmentActivity confirmScreen() throws Exception {
        // Row 1 of the two-row calendar is the pending request from user 2; its screen must offer
        // a visible button labelled "Accept".
        Intent intent = tapCalendarRow(1, "Meeting with Grace Hopper");
        assertEquals(ConfirmMeetingModalActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(ConfirmMeetingModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.request) != null
                && screen.findViewById(R.id.request).getVisibility() == View.VISIBLE, 20000));
        assertEquals("Accept", ((TextView) screen.findViewById(R.id.request)).getText().toString());
        return screen;
    }

    @Test
    public void acceptsAMeetingRequest() throws Exception {
        // Precondition: slot2 starts with a pending request, which accepting it turns into an
        // accepted one.
        assertTrue(serverSlot("slot2").has("requested"));
        FragmentActivity screen = confirmScreen();
        screen.findViewById(R.id.request).performClick();
        assertTrue(FeatureTabHost.waitFor(screen::isFinishing, 20000));
        JsonObject slot = serverSlot("slot2");
        // After accepting, the slot's status is 1 and its accepted entry names user "2" as
        // requestor.
        assertEquals(1, slot.get("status").getAsInt());
        assertEquals("2", slot.getAsJsonObject("accepted").get("requestor_id").getAsString());

        // The current adapter is kept so that a new adapter instance after comeBack() shows the
        // calendar was fetched again.
        RecyclerView.Adapter shown = ((RecyclerView) tab.getView().findViewById(R.id.calendar_list)).getAdapter();
        FeatureTabHost.comeBack();
        assertTrue("back on the calendar, it is fetched again", FeatureTabHost.waitFor(() ->
                ((RecyclerView) tab.getView().findViewById(R.id.calendar_list)).getAdapter() != shown, 20000));
        FragmentActivity accepted = Robolectric.buildActivity(ConfirmMeetingModalActivity.class,
                tapCalendarRow(1, "Meeting with Grace Hopper")).setup().get();
        // Once accepted, the same row opens a screen that shows cancel and hides the request
        // button.
        assertTrue("the accepted meeting offers its cancel, not Accept", FeatureTabHost.waitFor(() -> accepted.findViewById(R.id.cancel) != null
                && accepted.findViewById(R.id.cancel).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, accepted.findViewById(R.id.request).getVisibility());
    }

    @Test
    public void acceptingACancelledRequestShowsTheError() throws Exception {
        FragmentActivity screen = confirmScreen();
        // Cancels req1 with a direct POST carrying the attendee token while the confirm screen is
        // still open, so the later Accept targets a request the server no longer holds.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                FeatureTabHost.LEVEL.jsonUrl("users/1/slots/slot2/slot_requests/req1/cancel")).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, FeatureTabHost.LEVEL));
        assertEquals(200, c.getResponseCode());
        screen.findViewById(R.id.request).performClick();
        String error = new StringResolver(app, FeatureTabHost.LEVEL).getString("appointment.message.accept_error");
        // The expected toast text is resolved through StringResolver for the same level, so the
        // check does not depend on the wording.
        assertTrue(FeatureTabHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The button must be enabled again and the screen must stay open, so the user can retry.
        assertTrue(screen.findViewById(R.id.request).isEnabled());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void invitesAUserToAFreeSlot() throws Exception {
        // Row 0 of the calendar is the user's own free slot.
        Intent intent = tapCalendarRow(0, "Your slot");
        FragmentActivity slotScreen = Robolectric.buildActivity(MySlotModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> slotScreen.findViewById(R.id.add_user_card) != null
                && slotScreen.findViewById(R.id.add_user_card).getVisibility() == View.VISIBLE, 20000));
        slotScreen.findViewById(R.id.add_user_card).performClick();
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(AddUserToSlotModalActivity.class.getName(), invite.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(AddUserToSlotModalActivity.class, invite).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.users_list) != null, 20000));
        RecyclerView users = screen.findViewById(R.id.users_list);
        // The search field is a sibling of the users list, found through the list's parent view.
        EditText search = ((View) users.getParent()).findViewById(R.id.text);
        search.performClick();
        search.setText("Alan");
        // Typing the name must narrow the list to one match before it is clicked.
        assertTrue(FeatureTabHost.waitFor(() -> users.getChildCount() == 1, 20000));
        users.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(FeatureTabHost.waitFor(screen::isFinishing, 20000));
        // The invited user, id "3", is recorded as requestor on slot1.
        assertEquals("3", serverSlot("slot1").getAsJsonObject("requested").get("requestor_id").getAsString());
    }

    @Test
    public void requestsAMeetingOnAFreeSlot() throws Exception {
        // Signing in again switches to user 2, the one who asks for the meeting.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        // Ada's profile, from the Connect tab, offers the request (her attendees group lets everyone ask).
        View request = UserProfileTest.openProfile("Ada Lovelace").findViewById(R.id.request_meeting_card);
        assertTrue(request.isShown());
        request.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectSlotModalActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity slots = Robolectric.buildActivity(SelectSlotModalActivity.class, intent).setup().get();
        // Two children are expected: the day's header, then the one slot this user has not
        // requested yet.
        assertTrue(FeatureTabHost.waitFor(() -> slots.findViewById(R.id.slots_grid) != null
                && ((RecyclerView) slots.findViewById(R.id.slots_grid)).getChildCount() == 2, 20000));
        // the day's header, then the one slot Grace has not asked for yet, labelled with its start
        View slot = ((RecyclerView) slots.findViewById(R.id.slots_grid)).getChildAt(1);
        // The label uses "hh:mm a" in English and the system zone, while the calendar rows below
        // use "h:mm a", so the two formats are kept separate.
        assertEquals(java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH)
                .format(java.time.Instant.ofEpochSecond(1894701600).atZone(java.time.ZoneId.systemDefault())),
                ((TextView) slot.findViewById(R.id.title)).getText().toString());
        slot.performClick();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmMeetingModalActivity.class.getName(), confirm.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(ConfirmMeetingModalActivity.class, confirm).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.request) != null
                && screen.findViewById(R.id.request).getVisibility() == View.VISIBLE, 20000));
        screen.findViewById(R.id.request).performClick();
        assertTrue(FeatureTabHost.waitFor(screen::isFinishing, 20000));
        // The request on slot1 names user "2" as requestor.
        assertEquals("2", serverSlot("slot1").getAsJsonObject("requested").get("requestor_id").getAsString());
    }

    @Test
    public void theAskersCalendarReadsTheMeetingsStartThenItsEnd() throws Exception {
        // The start is one hour after the current time and the end 1800 seconds later, so the
        // meeting lies ahead of now.
        long start = System.currentTimeMillis() / 1000 + 3600;
        // Restarts the server with one accepted request (status 1) for slot2 from user 2, so the
        // asker's calendar has exactly one row.
        server.restart(FeatureTabHost.seedWith("slot_requests", "[{\"id\": \"req1\", \"user_id\": \"1\", \"requestor_id\": \"2\","
                + " \"slot_id\": \"slot2\", \"start\": " + start + ", \"end\": " + (start + 1800) + ", \"status\": 1}]"));
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        View meeting = calendarRow(1, 0, "Meeting with Ada Lovelace");
        // Start and end are formatted through time(), with the same pattern and zone the row is
        // expected to use.
        assertEquals(time(start), FeatureTabHost.text(meeting, R.id.calendar_start_time));
        assertEquals(time(start + 1800), FeatureTabHost.text(meeting, R.id.calendar_end_time));
    }

    private static String time(long epochSecond) {
        return java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.ENGLISH)
                .format(java.time.Instant.ofEpochSecond(epochSecond).atZone(java.time.ZoneId.systemDefault()));
    }

    @Test
    public void listsTheMeetingsWithAUser() throws Exception {
        Intent intent = new Intent(app, MeetingsWithUserModalActivity.class);
        // Fills the user and slot_requests extras with JSON fetched from the server, as a profile
        // screen would, so this test does not depend on opening a profile.
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL)
                .putString("user", FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "users/2"))
                .putString("slot_requests", FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "users/2/slot_requests")).applyExtras();
        FragmentActivity meetings = Robolectric.buildActivity(MeetingsWithUserModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> meetings.findViewById(R.id.list) != null
                && ((RecyclerView) meetings.findViewById(R.id.list)).getChildCount() == 1, 20000));
        View row = ((RecyclerView) meetings.findViewById(R.id.list)).getChildAt(0);
        // Only the ending is checked, so the title's leading part may vary while the pending state
        // must read "Awaiting confirmation".
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().endsWith("Awaiting confirmation"));
        row.performClick();
        // A pending request opens the confirm screen, as in the calendar flow.
        assertEquals(ConfirmMeetingModalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
