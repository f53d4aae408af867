/*
 * Drives a video call against a local StubServer seeded with one slot request whose time window
 * covers the present. joinCall walks three screens in order: the meetings list, the meeting's
 * screen, then the call screen. Robolectric builds each screen from the intent that the tap on the
 * previous one started, and the method returns once the call screen's waiting text exists. The
 * first test joins a second participant to the room named after the request, using the Twilio
 * Video SDK, and watches the screen swap its waiting text for remote video and back again. The
 * second test deletes the request's slot first and expects an error toast.
 */
package app.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.config.PreferenceStore;
import app.feature2.FeatureTabHost;
import app.ui.base.StringResolver;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity;
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity;
import io.aida.plato.activities.my_calendar.VideoCallModalActivity;
import io.aida.plato.app.R;
import stubserver.StubServer;

/**
 * Ada's accepted meeting with Grace is on now; from the meeting's screen (ConfirmMeetingModalActivity, opened from
 * the meetings with Grace) she joins its video call (VideoCallModalActivity), which connects with the server's token
 * (auth_token_for_vc) to the meeting's room: she waits until Grace joins, then sees Grace's video, and waits again
 * when Grace leaves. Error path: without a token (the meeting's slot is gone) the call says so.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Epoch seconds: the seeded request started 600 seconds ago and ends 3000 seconds from
        // now, so the meeting is under way whenever the test runs.
        long now = System.currentTimeMillis() / 1000;
        server = StubServer.start(0, FeatureTabHost.seedWith("slot_requests", "[{\"id\": \"req1\", \"user_id\": \"1\", \"requestor_id\": \"2\","
                + " \"slot_id\": \"slot2\", \"start\": " + (now - 600) + ", \"end\": " + (now + 3000) + ", \"status\": 1}]"));
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The shadow application now reports camera and microphone permission as held to any check
        // the call screen makes.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.base_url");
        server.stop();
    }

    /** The call's screen, opened from the meeting's screen. */
    private FragmentActivity joinCall() throws Exception {
        // The meetings screen gets the other user and that user's slot requests as JSON strings
        // fetched from the server, so it lists exactly the one seeded request.
        Intent intent = new Intent(app, MeetingsWithUserModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(FeatureTabHost.LEVEL)
                .putString("user", FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "users/2"))
                .putString("slot_requests", FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "users/2/slot_requests")).applyExtras();
        FragmentActivity meetings = Robolectric.buildActivity(MeetingsWithUserModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> meetings.findViewById(R.id.list) != null
                && ((RecyclerView) meetings.findViewById(R.id.list)).getChildCount() == 1, 20000));
        ((RecyclerView) meetings.findViewById(R.id.list)).getChildAt(0).performClick();
        // getNextStartedActivity returns the intent recorded by the row tap, which Robolectric
        // then turns into the meeting's screen.
        FragmentActivity meeting = Robolectric.buildActivity(ConfirmMeetingModalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> meeting.findViewById(R.id.video_call_card) != null
                && meeting.findViewById(R.id.video_call_card).getVisibility() == View.VISIBLE, 20000));
        // The card is tapped only after the wait above confirms it is visible.
        meeting.findViewById(R.id.video_call_card).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallModalActivity.class.getName(), call.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(VideoCallModalActivity.class, call).setup().get();
        // Only the waiting text's existence is awaited here, so aCallWithoutATokenSaysSo can still
        // reach this point when fetching the token fails.
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.waitingText) != null, 20000));
        return screen;
    }

    @Test
    public void joinsTheMeetingsRoomAndSeesTheOtherSide() throws Exception {
        FragmentActivity screen = joinCall();
        View waiting = screen.findViewById(R.id.waitingText);
        // While the screen is alone in the room it shows the localised waiting label.
        assertEquals(new StringResolver(app, FeatureTabHost.LEVEL).localise("appointment.labels.waiting"), ((TextView) waiting).getText().toString());
        // A dynamic proxy implements every Room.Listener callback as a no-op, because the test
        // only inspects the second participant's room state.
        Room.Listener quiet = (Room.Listener) java.lang.reflect.Proxy.newProxyInstance(Room.Listener.class.getClassLoader(),
                new Class<?>[]{Room.Listener.class}, (proxy, method, args) -> null);
        // Room name "req1" is the seeded request's id; the local video track gives the screen
        // something to render as remote video.
        Room grace = Video.connect(app, new ConnectOptions.Builder("grace").roomName("req1")
                .videoTracks(Collections.singletonList(LocalVideoTrack.create(app, true, null))).build(), quiet);
        // Both sides must agree: the second participant sees exactly one remote participant, and
        // the screen has made its remote video view visible.
        assertTrue(FeatureTabHost.waitFor(() -> grace.getRemoteParticipants().size() == 1
                && screen.findViewById(R.id.remoteVideoView).getVisibility() == View.VISIBLE, 20000));
        // The only remote participant is the call screen, joined under the expected identity.
        assertEquals("vc-1-slot2-1", grace.getRemoteParticipants().get(0).getIdentity());
        // INVISIBLE rather than GONE: the waiting text is hidden while video shows.
        assertEquals(View.INVISIBLE, waiting.getVisibility());
        grace.disconnect();
        // When the other side disconnects, the screen goes back to waiting.
        assertTrue(FeatureTabHost.waitFor(() -> waiting.getVisibility() == View.VISIBLE, 20000));
        screen.findViewById(R.id.hangUpButton).performClick();
        // The hang-up finishes the activity synchronously, so no wait is needed here.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallWithoutATokenSaysSo() throws Exception {
        // The slot is removed directly on the server with the signed-in user's token, before any
        // screen opens; the 200 confirms the deletion took effect.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(FeatureTabHost.LEVEL.jsonUrl("users/1/slots/slot2")).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, FeatureTabHost.LEVEL));
        assertEquals(200, c.getResponseCode());
        joinCall();
        // joinCall still completes because it waits only for the waiting text; the toast is the
        // token fetch's failure.
        assertTrue(FeatureTabHost.waitFor(() -> "Unable to fetch token for the call. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }
}
