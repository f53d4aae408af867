/*
 * Robolectric tests of a session's detail screen, signed in as one user. The first opens a session
 * from the Agenda tab, then RSVPs and rates it and reads both back from the server. It also fires
 * the reminder alarm the RSVP scheduled, by hand, and checks the notification it posts. The others
 * build FeatureItemModalActivity straight from sessionIntent. An unknown session shows the retry
 * overlay. The notes screen refuses a blank note and lists a typed one. A recorded note's player
 * is released once its screen is destroyed. stored() reads agenda-1's RSVP and rating collections
 * for the assertions.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.feature2.FeatureFragmentFactory;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.agenda.SendSessionReminder;
import io.aida.plato.activities.agenda.SessionNotesModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * A session tapped in the Agenda tab opens SessionFragment, whose RSVP (with its reminder) and rating reach the
 * server; its notes row
 * opens the session's notes (SessionNotesModalActivity), kept on the device for the signed-in attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailTest {
    /**
     * Each test gets a fresh server; setUp then loads the organisation and signs in.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private Network organisation;

    @Before
    public void setUp() throws Exception {
        organisation = FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    @Test
    public void aTappedSessionOpensAndTakesAnRsvpAndARating() throws Exception {
        // Goes through the real agenda tab so the session modal is opened by a genuine tap.
        BaseStarterFragment tab = FeatureFragmentFactory.INSTANCE.createFragment(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL,
                organisation.getFeatureById("agenda"));
        AppCompatActivity activity = FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> list(activity) != null && list(activity).getChildCount() > 0, 20000));
        list(activity).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);

        // The tap only records the intent; the modal is built from it and driven to resumed.
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        assertTrue("the session shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.session_title) != null
                && "Opening keynote".equals(((TextView) modal.findViewById(R.id.session_title)).getText().toString()), 20000));

        ((SwitchButton) modal.findViewById(R.id.rsvp_switch)).setChecked(true);
        // Polls until exactly one RSVP is stored; stored() gives an empty array until then.
        assertTrue("the RSVP is on the server", FeatureTabHost.waitFor(() -> stored("rsvps").length() == 1, 20000));
        assertEquals("yes", stored("rsvps").optJSONObject(0).optString("status"));
        // The RSVP sets a reminder 15 minutes before the session (09:00), which posts the session's notification.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) modal.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm's trigger is compared as an absolute instant, so it does not depend on the
        // device's time zone.
        assertEquals(java.time.Instant.parse("2027-03-10T08:45:00Z").toEpochMilli(), alarm.getTriggerAtMs());
        // Robolectric does not fire alarms, so the receiver is called directly with the intent
        // saved in the alarm's PendingIntent.
        new SendSessionReminder().onReceive(modal, shadowOf(alarm.operation).getSavedIntent());
        List<Notification> posted = shadowOf((NotificationManager) modal.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification, which means the reminder posts once.
        assertEquals(1, posted.size());
        assertEquals("Opening keynote", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        MaterialRatingBar rating = modal.findViewById(R.id.rating_bar);
        // setRating alone is not relied on: the listener is then called by hand with fromUser
        // true, the flag a touch would set.
        rating.setRating(4);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        assertTrue("the rating is on the server", FeatureTabHost.waitFor(() -> stored("ratings").length() == 1, 20000));
        // The rating 4 is stored as the string "4.0".
        assertEquals("4.0", stored("ratings").optJSONObject(0).optString("rating"));
    }

    @Test
    public void aSessionTheServerDoesNotKnowShowsTheRetryOverlay() throws Exception {
        // "agenda-404" is an id the server has no session for.
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, sessionIntent("agenda-404")).setup().get();
        // The overlay must become visible, and the content container must then be gone.
        assertTrue(FeatureTabHost.waitFor(() -> modal.findViewById(R.id.retry_overlay) != null
                && modal.findViewById(R.id.retry_overlay).getVisibility() == android.view.View.VISIBLE, 20000));
        assertEquals(android.view.View.GONE, modal.findViewById(R.id.session_content_container).getVisibility());
    }

    @Test
    public void theSessionsNotesRowOpensItsNotesWhichKeepATypedNoteAndRefuseABlankOne() throws Exception {
        FeatureItemModalActivity session = Robolectric.buildActivity(FeatureItemModalActivity.class, sessionIntent("agenda-1")).setup().get();
        // Waits for the session content to show, not just for the notes row to exist.
        assertTrue(FeatureTabHost.waitFor(() -> session.findViewById(R.id.notes_container) != null
                && session.findViewById(R.id.session_content_container).getVisibility() == android.view.View.VISIBLE, 20000));
        session.findViewById(R.id.notes_container).performClick();
        Intent opened = shadowOf(session).getNextStartedActivity();
        assertEquals(SessionNotesModalActivity.class.getName(), opened.getComponent().getClassName());

        SessionNotesModalActivity notes = Robolectric.buildActivity(SessionNotesModalActivity.class, opened).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> notes.findViewById(R.id.text) != null && notes.findViewById(R.id.text).isEnabled(), 20000));
        EditText text = notes.findViewById(R.id.text);
        // The editor action is sent with the field still empty, which must be refused with a
        // toast.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("a blank note is refused", "Please write something first.",
                ShadowToast.getTextOfLatestToast());

        text.setText("Ask about the engine's memory");
        // The same Done action now adds the typed note.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView list = notes.findViewById(R.id.list);
        assertTrue("the note is listed", FeatureTabHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1
                && "Ask about the engine's memory".equals(FeatureTabHost.text(list.getChildAt(0), R.id.text)), 20000));
        // A kept note clears the input field.
        assertEquals("", text.getText().toString());
    }

    /** A recorded note, listed and played: leaving the notes screen releases its player. */
    @Test
    public void anAudioNotesPlayerIsReleasedWhenItsNotesScreenCloses() throws Exception {
        // Recording needs this permission; without it the mic tap would not reach the recording
        // UI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Every data source reports a 60000 ms duration and a 10 ms preparation delay, so
        // ShadowMediaPlayer can prepare and play the recorded note.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 10));
        FeatureItemModalActivity session = Robolectric.buildActivity(FeatureItemModalActivity.class, sessionIntent("agenda-1")).setup().get();
        // Waits until the notes row has its click listener, not merely until it exists.
        assertTrue(FeatureTabHost.waitFor(() -> session.findViewById(R.id.notes_container) != null
                && session.findViewById(R.id.notes_container).hasOnClickListeners(), 20000));
        session.findViewById(R.id.notes_container).performClick();
        Intent opened = shadowOf(session).getNextStartedActivity();
        assertEquals(SessionNotesModalActivity.class.getName(), opened.getComponent().getClassName());
        // Keeps the controller so the screen's lifecycle can be wound down at the end.
        org.robolectric.android.controller.ActivityController<SessionNotesModalActivity> screen =
                Robolectric.buildActivity(SessionNotesModalActivity.class, opened).setup();
        SessionNotesModalActivity notes = screen.get();
        assertTrue(FeatureTabHost.waitFor(() -> notes.findViewById(R.id.text) != null && notes.findViewById(R.id.text).isEnabled(), 20000));
        notes.findViewById(R.id.mic).performClick();
        // Recording has started once the done control is shown.
        assertTrue(FeatureTabHost.waitFor(() -> notes.findViewById(R.id.done_recording).isShown(), 5000));
        notes.findViewById(R.id.done_recording).performClick();
        RecyclerView list = notes.findViewById(R.id.list);
        assertTrue("the recording is listed", FeatureTabHost.waitFor(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.audio_player_container).isShown(), 20000));
        ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.audio_player_container)).getChildAt(0).performClick();
        // Reads AudioPlayer's private "player" field by reflection to get at the MediaPlayer the
        // row's holder uses.
        java.lang.reflect.Field player = app.audio.AudioPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        android.media.MediaPlayer playing = (android.media.MediaPlayer) player.get(
                ((app.sessions.NoteListAdapter.NoteViewHolder) list.getChildViewHolder(list.getChildAt(0))).getAudioPlayer());
        // Confirms playback started, so the later END state shows a release of a player that was
        // playing.
        assertTrue(playing.isPlaying());

        // Takes the notes screen through pause, stop and destroy in lifecycle order.
        screen.pause().stop().destroy();
        // END is the state a MediaPlayer enters after release().
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    /**
     * Builds the same extras the agenda tab's tap provides, so a session can be opened without
     * going through the list.
     */
    private static Intent sessionIntent(String sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureItemModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "agenda");
        intent.putExtra("item_id", sessionId);
        return intent;
    }

    /**
     * Always reads agenda-1's collections. Any failure, for example a collection not created yet,
     * gives an empty array, so waitFor keeps polling on length 0.
     */
    private static JSONArray stored(String what) {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/agenda/sessions/agenda-1/" + what));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Null until the sessions list is inflated.
     */
    private static RecyclerView list(AppCompatActivity activity) {
        return activity.findViewById(R.id.sessions_listView);
    }
}
