/*
 * Seeds two questions for session agenda-1, signs a user in, and then reaches the question's
 * comments screen in several steps. It opens the agenda tab so the sessions are fetched, and
 * fetches the session's questions through QuestionRepository. It then delivers a push message to
 * MyFirebaseMessagingService and builds the question list from the notification's last intent.
 * Finally it clicks row 0's comments button. The tests then vote, comment or submit an empty
 * comment. They check the screen, and they check the server's copy through serverGet.
 */
package app.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.OrganisationLevel;
import app.feature.QuestionRepository;
import app.feature.ResultCallback;
import app.feature2.FeatureTabHost;
import com.google.firebase.messaging.RemoteMessage;

import io.aida.plato.activities.agenda.SessionQuestionCommentsModalActivity;
import io.aida.plato.activities.agenda.SessionQuestionsModalActivity;
import io.aida.plato.components.fcm.MyFirebaseMessagingService;
import io.aida.plato.app.R;
import io.aida.plato.models.QuestionList;
import stubserver.StubServer;

/**
 * A push message opens a session's question list (SessionQuestionsModalActivity; the Agenda tab opened before),
 * whose comments button opens the question with its votes and comments; up-vote, down-vote, its take-back and a
 * comment reach the stand-in server and show on screen; an empty comment is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionQuestionCommentsTest {
    /**
     * Resource path of agenda-1's questions; question() and the comments check append a question
     * id and "/comments" to it.
     */
    private static final String QUESTIONS = "features/agenda/sessions/agenda-1/questions";
    private StubServer server;
    private Application app;
    /**
     * One organisation level is shared by the organisation setup, sign-in, the repository and
     * every serverGet, so all of them address the same server data.
     */
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Before
    public void setUp() throws Exception {
        // Two questions by the same user; the tests expect row 0 of the list to be q1, whose title
        // the comments screen then shows.
        server = StubServer.start(0, FeatureTabHost.seedWith(QUESTIONS, "["
                + "{\"id\":\"q1\",\"title\":\"Will the slides be shared?\",\"user\":{\"id\":\"2\",\"first_name\":\"Charles\"},\"created_at\":\"2027-03-10T09:10:00Z\"},"
                + "{\"id\":\"q2\",\"title\":\"Is there a recording?\",\"user\":{\"id\":\"2\",\"first_name\":\"Charles\"},\"created_at\":\"2027-03-10T09:05:00Z\"}]"));
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        FeatureTabHost.organisation(level);
        // Sign-in happens in setUp, before any screen is built, so the votes and the comment in
        // the tests are sent under that user.
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
    }

    @After
    public void tearDown() {
        System.clearProperty("plato.base_url");
        server.stop();
    }

    /** The session's question list, opened from a push message's link; a tap on a question's comments button. */
    private SessionQuestionCommentsModalActivity openComments() throws Exception {
        // The Agenda tab, opened once, fetches the sessions into the store the question list looks the session up in
        // (nothing else fills it: see the README).
        AppCompatActivity agenda = FeatureTabHost.show(FeatureTabHost.homeTab("agenda"));
        // At least one laid-out session row is taken as the sign that the sessions were fetched.
        assertTrue(FeatureTabHost.waitFor(() -> agenda.findViewById(R.id.sessions_listView) != null
                && ((RecyclerView) agenda.findViewById(R.id.sessions_listView)).getChildCount() > 0, 20000));
        // What a sync or a pull to refresh does for the session's questions: fetch them into the cache the list shows.
        AtomicReference<QuestionList> synced = new AtomicReference<>();
        // onError is left empty, so a failed fetch shows up only as the wait below timing out
        // after 20000 ms.
        new QuestionRepository(app, "agenda", "agenda-1", level).fetchRemote(new ResultCallback<QuestionList>() {
            @Override public void onError(List<String> errors) {}
            @Override public void onSuccess(QuestionList q) { synced.set(q); }
        });
        assertTrue(FeatureTabHost.waitFor(() -> synced.get() != null, 20000));
        // A push message whose link names the session's questions (l) opens them in SessionQuestionsModalActivity.
        Bundle message = new Bundle();
        // The data bundle is wrapped in a RemoteMessage and passed straight to the service, so no
        // real push delivery is involved.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Opening keynote");
        message.putString("gcm.n.body", "A new question");
        // The link is built from "l", the organisation id and agenda/agenda-1, so it points at the
        // same session whose questions were just fetched.
        message.putString("link_url", "l" + FeatureTabHost.LEVEL.getOrganisationId() + "://agenda/agenda-1");
        message.putString("id", "n-q1");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the notification to be posted under the hash code of the message's "id"
        // value, so it looks it up by "n-q1".hashCode().
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(manager).getNotification("n-q1".hashCode()) != null, 10000));
        // The content PendingIntent carries an intent stack; the last intent is the one on top,
        // which must be the question list.
        Intent[] stack = shadowOf(shadowOf(manager).getNotification("n-q1".hashCode()).contentIntent).getSavedIntents();
        assertEquals(SessionQuestionsModalActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        SessionQuestionsModalActivity questions = Robolectric.buildActivity(SessionQuestionsModalActivity.class, stack[stack.length - 1]).setup().get();
        // Both seeded questions must be laid out before row 0 is read.
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(questions) != null && FeatureTabHost.modalContent(questions).findViewById(R.id.list) != null
                && ((RecyclerView) FeatureTabHost.modalContent(questions).findViewById(R.id.list)).getChildCount() == 2, 20000));

        // The seed's agenda config lets attendees reply to questions, so the list shows the comments button.
        View comments = ((RecyclerView) FeatureTabHost.modalContent(questions).findViewById(R.id.list)).getChildAt(0).findViewById(R.id.comments_icon);
        assertEquals(View.VISIBLE, comments.getVisibility());
        // isShown also checks that every ancestor is visible, which getVisibility() alone does
        // not.
        assertTrue("the comments button is shown", comments.isShown());
        comments.performClick();
        // getNextStartedActivity returns, and removes, the intent the click started, or null if
        // nothing was started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the comments button opens the question", opened);
        assertEquals(SessionQuestionCommentsModalActivity.class.getName(), opened.getComponent().getClassName());
        SessionQuestionCommentsModalActivity activity = Robolectric.buildActivity(SessionQuestionCommentsModalActivity.class, opened).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> activity.findViewById(R.id.comment_list) != null
                && activity.findViewById(R.id.comment_list).getVisibility() == View.VISIBLE, 20000));
        return activity;
    }

    private JSONObject question(String id) throws Exception {
        // Reads the question back from the server, so the assertions check stored state rather
        // than only what the screen shows.
        return new JSONObject(FeatureTabHost.serverGet(level, QUESTIONS + "/" + id));
    }

    @Test
    public void votesAndACommentReachTheServerAndShow() throws Exception {
        SessionQuestionCommentsModalActivity activity = openComments();
        TextView votes = activity.findViewById(R.id.vote_count);
        assertEquals("Will the slides be shared?", ((TextView) activity.findViewById(R.id.top_description)).getText().toString());

        // The vote steps run in this order: up gives 1; down replaces it with -1, not 0; a second
        // down takes it back to 0. Each step is checked on screen first and then on the server.
        activity.findViewById(R.id.up_vote_icon).performClick();
        assertTrue("the up-vote counts", FeatureTabHost.waitFor(() -> "1".equals(votes.getText().toString()), 20000));
        assertEquals(1, question("q1").getInt("net_votes"));

        activity.findViewById(R.id.down_vote_icon).performClick();
        assertTrue("the down-vote replaces it", FeatureTabHost.waitFor(() -> "-1".equals(votes.getText().toString()), 20000));
        assertEquals(-1, question("q1").getInt("net_votes"));
        activity.findViewById(R.id.down_vote_icon).performClick();
        assertTrue("a second tap takes the vote back", FeatureTabHost.waitFor(() -> "0".equals(votes.getText().toString()), 20000));
        assertEquals(0, question("q1").getInt("net_votes"));

        EditText message = activity.findViewById(R.id.comment_message);
        message.setText("Yes, after the talk");
        // Editor action 6 on the message field is the action these tests rely on to submit the
        // comment, since no send button is clicked.
        message.onEditorAction(6);
        // The count label is compared with the full text "1 comments", so its wording is part of
        // what the test checks.
        assertTrue("the comment is listed", FeatureTabHost.waitFor(
                () -> "1 comments".equals(((TextView) activity.findViewById(R.id.count_text)).getText().toString()), 20000));
        JSONArray comments = new JSONArray(FeatureTabHost.serverGet(level, QUESTIONS + "/q1/comments"));
        assertEquals(1, comments.length());
        assertEquals("Yes, after the talk", comments.getJSONObject(0).getString("text"));
        // Besides the comments list, the question's own comments.count must rise to 1.
        assertEquals(1, question("q1").getJSONObject("comments").getInt("count"));
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        SessionQuestionCommentsModalActivity activity = openComments();
        ((EditText) activity.findViewById(R.id.comment_message)).onEditorAction(6);
        // The condition is always false, so this only lets 1000 ms pass for any async handling to
        // finish; its result is ignored.
        FeatureTabHost.waitFor(() -> false, 1000);

        assertNotNull("an error toast says why", ShadowToast.getLatestToast());
        // The progress wheel must be back to GONE, so the refused comment leaves no spinner
        // running.
        assertEquals(View.GONE, activity.findViewById(R.id.comment_progress_wheel).getVisibility());
        // The count stays 0, showing that nothing reached the server.
        assertEquals(0, question("q1").getJSONObject("comments").getInt("count"));
    }
}
