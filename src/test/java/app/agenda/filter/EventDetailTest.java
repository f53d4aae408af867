/*
 * Tests that open events in FeatureItemModalActivity, either from rows of the Events tab or from a
 * hand-built intent. They act on the RSVP, rating, notes, questions and venue, then read back what
 * the server stored through stored(), which GETs one sub-collection of an event. The helpers
 * chain: calendar shows the tab and waits for two events, row scrolls to a position and returns
 * that row's view, and open clicks the row and builds the modal from the intent the tab's activity
 * recorded. Every screen reached from another is built the same way from a recorded intent,
 * because Robolectric records launches rather than performing them.
 */
package app.agenda.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.event_calendars.EventNotesModalActivity;
import io.aida.plato.activities.event_calendars.EventQuestionsModalActivity;
import io.aida.plato.activities.event_calendars.EventRsvpsModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;

/**
 * An event tapped in the Events tab opens EventDetailFragment; its RSVP, rating and questions reach the server, its
 * RSVPs, notes and venue open from it; an RSVP the server refuses for the category's limit says so.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    /**
     * Every test here runs as a signed-in user.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void anEventFromTheCalendarTakesAnRsvpAndARatingAndListsWhoAttends() throws Exception {
        BaseStarterFragment tab = calendar();
        // The card's time text is read before opening, so the detail screen's date can be compared
        // with it.
        String card = FeatureTabHost.text(row(tab, 1), R.id.time);
        FeatureItemModalActivity modal = open(tab, 1, "Evening concert");
        assertEquals("the event reads start - end as its card does", card, FeatureTabHost.text(modal.getWindow().getDecorView(), R.id.date_label));

        modal.findViewById(R.id.rsvp_button).performClick();
        // Three RSVPs on the server means the user's RSVP was added to the ones the event already
        // had.
        assertTrue("Ada's RSVP is on the server", FeatureTabHost.waitFor(() -> stored("event_calendar-2", "rsvps").length() == 3, 20000));
        // The button turns into "Cancel RSVP" and the rating panel appears only once the RSVP has
        // been answered.
        assertTrue("the screen shows it", FeatureTabHost.waitFor(() -> "Cancel RSVP".equals(FeatureTabHost.text(modal.getWindow().getDecorView(), R.id.rsvp_button))
                && modal.findViewById(R.id.rating_container).getVisibility() == View.VISIBLE, 20000));

        // The refetched event counts Ada among the three who attend (a third thumbnail); the RSVPs card lists them.
        // The rating is given once the screen has settled, as a person gives it.
        assertTrue(FeatureTabHost.waitFor(() -> modal.findViewById(R.id.rsvp_3).getVisibility() == View.VISIBLE, 20000));
        // setRating on its own reports a change that did not come from the user. The listener is
        // therefore called directly with fromUser true, the value a touch would give.
        RatingBar rating = modal.findViewById(R.id.rating_bar);
        rating.setRating(4);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        ((EditText) modal.findViewById(R.id.feedback_edit)).setText("Lovely strings");
        // Only OK sends the rating and the feedback text.
        modal.findViewById(R.id.rating_ok).performClick();
        assertTrue("the rating is on the server", FeatureTabHost.waitFor(() -> stored("event_calendar-2", "event_ratings").length() == 1
                && "Lovely strings".equals(stored("event_calendar-2", "event_ratings").optJSONObject(0).optString("feedback")), 20000));
        // The rating of 4 is stored as a number and reads back as the string "4.0".
        assertEquals("4.0", stored("event_calendar-2", "event_ratings").optJSONObject(0).optString("rating"));

        modal.findViewById(R.id.rsvps_card).performClick();
        // The RSVPs screen is built from the intent the modal recorded when the card was tapped.
        Intent rsvpsIntent = shadowOf(modal).getNextStartedActivity();
        EventRsvpsModalActivity rsvps = Robolectric.buildActivity(EventRsvpsModalActivity.class, rsvpsIntent).setup().get();
        assertTrue("the three who attend are listed", FeatureTabHost.waitFor(() -> count(rsvps.findViewById(R.id.list)) == 3, 20000));
    }

    @Test
    public void anEventsNotesAreKeptAndItsVenueOpensFromTheCalendar() throws Exception {
        BaseStarterFragment tab = calendar();
        // The location part of row 0 opens the venue, and the intent is recorded on the tab's
        // activity, not on a modal.
        row(tab, 0).findViewById(R.id.location_container).performClick();
        LocationModalActivity venue = Robolectric.buildActivity(LocationModalActivity.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        assertTrue("the venue shows", FeatureTabHost.waitFor(() -> venue.findViewById(R.id.location_address) != null
                && "1 Quay Street".equals(FeatureTabHost.text(venue.getWindow().getDecorView(), R.id.location_address)), 20000));

        FeatureItemModalActivity modal = open(tab, 1, "Evening concert");
        modal.findViewById(R.id.notes_card).performClick();
        EventNotesModalActivity notes = Robolectric.buildActivity(EventNotesModalActivity.class, shadowOf(modal).getNextStartedActivity()).setup().get();
        // The mic view appearing shows the notes screen has finished laying out.
        assertTrue(FeatureTabHost.waitFor(() -> notes.findViewById(R.id.mic) != null, 20000));
        EditText note = notes.findViewById(R.id.text);
        note.setText("Bring earplugs");
        // The keyboard's Done action submits the note the way a person's keyboard would.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("the note is listed", FeatureTabHost.waitFor(() -> count(notes.findViewById(R.id.list)) == 1, 20000));
        // The field is emptied after a note is kept.
        assertEquals("", note.getText().toString());
    }

    @Test
    public void aPhotoNoteIsKeptWhenTheCameraAnswersWithoutData() throws Exception {
        FeatureItemModalActivity modal = openFromCalendar(1, "Evening concert");
        modal.findViewById(R.id.notes_card).performClick();
        EventNotesModalActivity notes = Robolectric.buildActivity(EventNotesModalActivity.class, shadowOf(modal).getNextStartedActivity()).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> notes.findViewById(R.id.camera) != null, 20000));
        // Camera permission is granted before the tap, so the permission request can finish
        // without a prompt.
        shadowOf(notes.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        notes.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(notes).getNextStartedActivity();
        // The camera intent carries only an action, so an intent naming a component is the
        // permission screen. Building it lets the request complete, and the camera intent is
        // recorded after it.
        if (camera.getComponent() != null) { // Dexter's permission screen, when it shows
            Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, camera).setup();
            camera = shadowOf(notes).getNextStartedActivity();
        }
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture where the screen asked and, as cameras do, answers OK with no data.
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(notes.getPackageManager().resolveContentProvider(notes.getPackageName(), 0));
        // A 40x20 PNG is written to that URI in place of a real photo.
        try (java.io.OutputStream out = notes.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result has no data, so the screen has to take the photo from the URI it supplied.
        shadowOf(notes).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertTrue("the photo note is listed", FeatureTabHost.waitFor(() -> count(notes.findViewById(R.id.list)) == 1, 20000));
    }

    @Test
    public void anEventsQuestionsListAndTakeANewOneButNotABlankOne() throws Exception {
        FeatureItemModalActivity modal = openFromCalendar(1, "Evening concert");
        modal.findViewById(R.id.qanda_card).performClick();
        EventQuestionsModalActivity questions = Robolectric.buildActivity(EventQuestionsModalActivity.class, shadowOf(modal).getNextStartedActivity()).setup().get();
        // The event already holds two questions.
        assertTrue("the two questions asked are listed", FeatureTabHost.waitFor(() -> count(questions.findViewById(R.id.list)) == 2, 20000));

        EditText question = questions.findViewById(R.id.question_edit);
        // A question of only spaces is refused with a toast, and nothing is sent.
        question.setText("  ");
        question.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Question validation.", ShadowToast.getTextOfLatestToast());

        question.setText("Can we bring children?");
        question.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The server must hold three questions and the list must show three before the new one is
        // checked.
        assertTrue("the question is on the server and listed", FeatureTabHost.waitFor(() -> stored("event_calendar-2", "event_questions").length() == 3
                && count(questions.findViewById(R.id.list)) == 3, 20000));
        // The new question comes first in the server's list.
        assertEquals("Can we bring children?", stored("event_calendar-2", "event_questions").optJSONObject(0).optString("title"));
        assertEquals("", question.getText().toString());
    }

    @Test
    public void anRsvpPastTheCategorysLimitIsRefused() throws Exception {
        // Ada already attends the cliff walk; outdoor events allow one each.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        // The same extras a calendar tap would carry, pointing at event_calendar-1.
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "event_calendar");
        intent.putExtra("item_id", "event_calendar-1");
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> modal.findViewById(R.id.event_title) != null
                && "Harbour walk".equals(FeatureTabHost.text(modal.getWindow().getDecorView(), R.id.event_title)), 20000));

        // The server refuses this RSVP because of the category's limit.
        modal.findViewById(R.id.rsvp_button).performClick();
        assertTrue("the category's limit is told", FeatureTabHost.waitFor(() -> "You already attend as many events of this category as you may."
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After the refusal the button stays enabled and keeps its "RSVP" label, and the server
        // still holds two RSVPs.
        assertTrue(modal.findViewById(R.id.rsvp_button).isEnabled());
        assertEquals("RSVP", FeatureTabHost.text(modal.getWindow().getDecorView(), R.id.rsvp_button));
        assertEquals(2, stored("event_calendar-1", "rsvps").length());
    }

    @Test
    public void anRsvpCancelledAsThePersonLeavesTheEventIsCancelledOnTheServer() throws Exception {
        BaseStarterFragment tab = calendar();
        row(tab, 1).performClick();
        // The controller is kept, not only the activity, so the test can drive the screen's
        // lifecycle later.
        ActivityController<FeatureItemModalActivity> modal = Robolectric.buildActivity(FeatureItemModalActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
        View screen = modal.get().getWindow().getDecorView();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.event_title) != null
                && "Evening concert".equals(FeatureTabHost.text(screen, R.id.event_title)), 20000));
        modal.get().findViewById(R.id.rsvp_button).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> "Cancel RSVP".equals(FeatureTabHost.text(screen, R.id.rsvp_button))
                && modal.get().findViewById(R.id.rsvp_3).getVisibility() == View.VISIBLE, 20000));

        modal.get().findViewById(R.id.rsvp_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Main-looper tasks run one at a time until the counter dims to 0.7 alpha. The limit of
        // 100 keeps the loop finite if that alpha is never reached.
        View counter = modal.get().findViewById(R.id.rsvp_counter_label);
        for (int i = 0; i < 100 && counter.getAlpha() != 0.7f; i++) { // the dialog's answer, up to the dimmed counter
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // The screen is closed before the check, so the cancellation has to reach the server even
        // though the screen is gone.
        modal.pause().stop().destroy();
        assertTrue("the cancellation is on the server", FeatureTabHost.waitFor(() -> stored("event_calendar-2", "rsvps").length() == 2, 20000));
        // The condition never holds, so the wait runs out and gives the server's answer time to
        // arrive at the destroyed screen within the test.
        FeatureTabHost.waitFor(() -> false, 1000); // the server's answer reaches the closed screen
    }

    private static FeatureItemModalActivity openFromCalendar(int position, String title) throws Exception {
        return open(calendar(), position, title);
    }

    /** The Events tab, shown with May's two events. */
    private static BaseStarterFragment calendar() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("event_calendar");
        FeatureTabHost.show(tab);
        // Two events is what May's list holds on this server.
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && count(tab.getView().findViewById(R.id.event_list)) == 2, 20000));
        return tab;
    }

    /** The tab's row at position, scrolled to. */
    private static View row(BaseStarterFragment tab, int position) throws Exception {
        RecyclerView events = tab.getView().findViewById(R.id.event_list);
        // Scrolling first makes the adapter position get a view holder, which stays null until
        // that row is laid out.
        events.scrollToPosition(position);
        assertTrue(FeatureTabHost.waitFor(() -> events.findViewHolderForAdapterPosition(position) != null, 20000));
        return events.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the tab's row at position, whose event opens in FeatureItemModalActivity. */
    private static FeatureItemModalActivity open(BaseStarterFragment tab, int position, String title) throws Exception {
        row(tab, position).performClick();
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertNotNull(opened);
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        assertTrue("the event shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.event_title) != null
                && title.equals(FeatureTabHost.text(modal.getWindow().getDecorView(), R.id.event_title)), 20000));
        return modal;
    }

    /**
     * Any failure gives an empty array, so a length check inside a poll stays false and the poll
     * keeps waiting instead of throwing.
     */
    private static JSONArray stored(String event, String what) {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/event_calendar/events/" + event + "/" + what));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * The cast throws if the view is not a RecyclerView; a missing view or adapter gives -1.
     */
    private static int count(View list) {
        RecyclerView recycler = (RecyclerView) list;
        return recycler == null || recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
    }
}
