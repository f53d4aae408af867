/*
 * Robolectric tests of SessionQuestionsFragment for agenda-1, signed in through the rule. The
 * first fetches the sessions through SessionsService and passes agenda-1's JSON in the fragment's
 * arguments. It opens the form, asks a question and then reads the server's questions collection.
 * It checks the question is listed and sends an up-vote that must reach that question's up_votes.
 * The second passes inline session JSON and enters only spaces. It then checks the form stays open
 * and that the questions collection was never created. get() fetches raw bodies from the server
 * for these checks.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.OrganisationLevel;
import app.feature.ResultCallback;
import app.feature.SessionsService;
import app.feature2.FeatureTabHost;
import app.sessions.SessionQuestionsFragment;
import io.aida.plato.app.R;
import io.aida.plato.models.Sessions;

/**
 * A logged-in attendee asks a question on a session; it reaches the stand-in server
 * (features/agenda/sessions/{identity}/questions) and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionQuestionsTest {
    /**
     * The rule signs a user in; the tests never sign in themselves, and the stored question's
     * user_id is "1".
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    /**
     * Reads the raw body of the level's JSON URL for a path. For an HTTP 404, URLConnection throws
     * FileNotFoundException, which the blank-question test relies on.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(level.jsonUrl(path)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anAskedQuestionReachesTheServer() throws Exception {
        // Carries the callback's result to the polling lambda. onError does nothing, so a failed
        // fetch shows up only as a waitFor timeout.
        AtomicReference<Sessions> sessions = new AtomicReference<>();
        new SessionsService(app, "agenda", level).fetchRemote(new ResultCallback<Sessions>() {
            @Override public void onError(List<String> errors) {}
            @Override public void onSuccess(Sessions s) { sessions.set(s); }
        });
        assertTrue(FeatureTabHost.waitFor(() -> sessions.get() != null, 20000));

        SessionQuestionsFragment fragment = new SessionQuestionsFragment();
        Bundle args = FeatureTabHost.arguments("agenda", "Agenda");
        args.putString("item_id", "agenda-1");
        // The fragment takes the session as JSON text in its arguments, built from the fetched
        // model.
        args.putString("session", sessions.get().findById("agenda-1").toString());
        fragment.setArguments(args);
        FeatureTabHost.show(fragment);
        assertTrue(FeatureTabHost.waitFor(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.ask_button) != null, 20000));

        Button ask = fragment.getView().findViewById(R.id.ask_button);
        EditText input = fragment.getView().findViewById(R.id.question_edit);
        // The button toggles the form: the first tap opens the input, and the second tap sends the
        // typed question.
        assertEquals("the form opens on the first tap", View.GONE, input.getVisibility());
        ask.performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Will the slides be shared?");
        ask.performClick();

        // Visibility returning to GONE is the sign that the server accepted the question.
        assertTrue("the form closes once the server took the question",
                FeatureTabHost.waitFor(() -> input.getVisibility() == View.GONE, 20000));
        JSONArray stored = new JSONArray(get("features/agenda/sessions/agenda-1/questions"));
        assertEquals(1, stored.length());
        assertEquals("Will the slides be shared?", stored.getJSONObject(0).getString("title"));
        assertEquals("1", stored.getJSONObject(0).getString("user_id"));
        // The session's question list shows it (it never did).
        assertTrue("the question is listed", FeatureTabHost.waitFor(() -> {
            // Looked up on every poll, so the check sees the list as it is after any rebind.
            androidx.recyclerview.widget.RecyclerView list = fragment.getView().findViewById(R.id.list);
            return list.getChildCount() == 1 && "Will the slides be shared?".equals(
                    ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.question)).getText().toString());
        }, 10000));
        // Its up-vote reaches it on the server (the new question had no session, so the vote went astray).
        View upVote = ((androidx.recyclerview.widget.RecyclerView) fragment.getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.up_vote_icon);
        // The vote icon must be on screen before it is clicked.
        assertTrue(upVote.isShown());
        upVote.performClick();
        // The question's id comes from the server's stored copy, so the up-vote path matches what
        // the server created.
        String id = stored.getJSONObject(0).getString("id");
        assertTrue("the up-vote reaches the question", FeatureTabHost.waitFor(
                () -> FeatureTabHost.count("features/agenda/sessions/agenda-1/questions/" + id + "/up_votes") == 1, 20000));
    }

    @Test
    public void aBlankQuestionIsNotSent() throws Exception {
        // Inline session JSON, no service fetch: the fragment only needs these fields to show its
        // form.
        SessionQuestionsFragment fragment = new SessionQuestionsFragment();
        Bundle args = FeatureTabHost.arguments("agenda", "Agenda");
        args.putString("item_id", "agenda-1");
        args.putString("session", "{\"identity\":\"agenda-1\",\"title\":\"Opening keynote\",\"start_time\":\"2027-03-10T09:00:00Z\",\"end_time\":\"2027-03-10T10:00:00Z\"}");
        fragment.setArguments(args);
        FeatureTabHost.show(fragment);
        assertTrue(FeatureTabHost.waitFor(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.ask_button) != null, 20000));

        Button ask = fragment.getView().findViewById(R.id.ask_button);
        EditText input = fragment.getView().findViewById(R.id.question_edit);
        ask.performClick();
        // Only spaces, which must count as blank.
        input.setText("   ");
        ask.performClick();
        // The condition is never true, so this just lets 1 s pass, giving a wrongly sent question
        // time to arrive; the result is ignored.
        FeatureTabHost.waitFor(() -> false, 1000);

        // A blank question leaves the form open.
        assertEquals("the form stays open", View.VISIBLE, input.getVisibility());
        // Nothing reached the server: it holds no questions for the session at all.
        try {
            get("features/agenda/sessions/agenda-1/questions");
            // Reached only if the GET succeeds, which would mean the collection exists.
            org.junit.Assert.fail("the server got a question");
        } catch (java.io.FileNotFoundException expected) {
            // 404: no such collection
        }
    }
}
