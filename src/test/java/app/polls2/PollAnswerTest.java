/*
 * Runs PollsFragment and PollFragment against the signed-in server, checking both the screen and
 * what the server stored. open builds a PollFragment for one poll id and shows it, and
 * awaitOptions waits for its two option rows. Server reads go through connect, which opens an HTTP
 * connection to the level's JSON URL with the attendee token from PreferenceStore as
 * Authorization, so they are made as the signed-in user. get demands status 200 and returns the
 * body as UTF-8 text, while status returns just the code.
 */
package app.polls2;

import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;

/**
 * The "Polls" feature lists the published polls; opening one and tapping an option sends the vote to the server
 * (features/polls/polls/{identity}/poll_answers), which stores it and answers the new counts, and the results show.
 */
@RunWith(RobolectricTestRunner.class)
public class PollAnswerTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void listShowsThePublishedPolls() throws Exception {
        PollsFragment polls = new PollsFragment();
        polls.setArguments(FeatureTabHost.arguments("polls", "Polls"));
        FeatureTabHost.show(polls);
        // Two cards, one per published poll. Their order is not checked, so both questions are
        // looked for in the joined text.
        assertTrue("two poll cards show", FeatureTabHost.waitFor(() -> list(polls, R.id.list) != null
                && list(polls, R.id.list).getChildCount() == 2, 20000));
        View first = list(polls, R.id.list).getChildAt(0);
        String shown = ((TextView) first.findViewById(R.id.question)).getText() + " / "
                + ((TextView) list(polls, R.id.list).getChildAt(1).findViewById(R.id.question)).getText();
        assertTrue(shown, shown.contains("Which session did you like best?"));
        assertTrue(shown, shown.contains("Should the closing party start earlier?"));
    }

    @Test
    public void answeringAPollReachesTheServerAndShowsTheResults() throws Exception {
        PollFragment poll = open("polls-1");
        RecyclerView options = awaitOptions(poll);
        // "after_voting": no percentages before the vote.
        assertEquals(View.GONE, options.getChildAt(1).findViewById(R.id.percentage).getVisibility());

        options.getChildAt(1).performClick(); // "The workshop"

        // The percentage stays GONE until the vote's results are drawn, so its turning VISIBLE
        // marks the answer's arrival.
        assertTrue("the results show", FeatureTabHost.waitFor(
                () -> options.getChildAt(1).findViewById(R.id.percentage).getVisibility() == View.VISIBLE, 20000));
        // 3 votes for the keynote, 1 + this one for the workshop.
        assertEquals("40.0%", text(options.getChildAt(1), R.id.percentage));
        // Worked count: 3 keynote votes plus 2 workshop votes make 5, so 3/5 = 60.0% and 2/5 =
        // 40.0%. The keynote row is top_choice and the workshop row is this user's choice.
        assertEquals("60.0%", text(options.getChildAt(0), R.id.percentage));
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.your_choice).getVisibility());
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.top_choice).getVisibility());

        // The server keeps the vote and the new count.
        JSONArray votes = new JSONArray(get("features/polls/polls/polls-1/poll_answers"));
        // One stored answer, this user's, pointing at option b of polls-1 under user id 1.
        assertEquals(1, votes.length());
        assertEquals("polls-1-b", votes.getJSONObject(0).getString("poll_option_id"));
        assertEquals("1", votes.getJSONObject(0).getString("user_id"));
        JSONObject stored = new JSONObject(get("features/polls/polls/polls-1"));
        // Option index 1 now counts 2 votes: the earlier 1 plus this one.
        assertEquals(2, stored.getJSONArray("poll_options").getJSONObject(1).getInt("votes"));
    }

    @Test
    public void aClosedPollShowsItsResultsAndTakesNoVote() throws Exception {
        PollFragment poll = open("polls-2");
        RecyclerView options = awaitOptions(poll);
        // Closed: results without a vote, no check icon; a 5/5 tie makes both options lead.
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.percentage).getVisibility());
        assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.check_icon).getVisibility());
        // 5 of 10 votes each gives 50.0%, and both rows show top_choice because each equals the
        // highest count.
        assertEquals("50.0%", text(options.getChildAt(0), R.id.percentage));
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.top_choice).getVisibility());
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.top_choice).getVisibility());

        // The tap goes to a closed poll, and the fixed 1.5 s wait gives any request time to reach
        // the server before it is asked.
        options.getChildAt(0).performClick();
        FeatureTabHost.waitFor(() -> false, 1500);

        // 404 for this poll's answers, where polls-1 answers 200 once voted, so the tap stored
        // nothing.
        assertEquals(404, status("features/polls/polls/polls-2/poll_answers"));
    }

    private PollFragment open(String itemId) {
        PollFragment poll = new PollFragment();
        // The arguments name the polls feature, and item_id picks which poll the fragment loads.
        Bundle args = FeatureTabHost.arguments("polls", "Polls");
        args.putString("item_id", itemId);
        poll.setArguments(args);
        FeatureTabHost.show(poll);
        return poll;
    }

    private RecyclerView awaitOptions(PollFragment poll) throws InterruptedException {
        // Both polls the tests open have two options, so a count of 2 means the rows are bound.
        assertTrue("the options show", FeatureTabHost.waitFor(() -> list(poll, R.id.options) != null
                && list(poll, R.id.options).getChildCount() == 2, 20000));
        return list(poll, R.id.options);
    }

    private static RecyclerView list(androidx.fragment.app.Fragment fragment, int id) {
        // A null view gives null, so waitFor conditions can call this before the fragment is
        // created.
        return fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(id);
    }

    private HttpURLConnection connect(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(level.jsonUrl(path)).openConnection();
        // The stored attendee token goes as is into the Authorization header.
        connection.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, level));
        return connection;
    }

    private int status(String path) throws Exception {
        // getResponseCode returns an error status such as 404 instead of throwing, so status can
        // report it.
        return connect(path).getResponseCode();
    }

    private String get(String path) throws Exception {
        HttpURLConnection connection = connect(path);
        // Checked before reading, because getInputStream throws on an error status and the code
        // would be lost in the exception.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // readAllBytes reads the whole response body, and try-with-resources closes the stream
            // afterwards.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
