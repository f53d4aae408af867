/*
 * Robolectric tests of the Pictionary feature that drive the game screens from the signed-in user
 * while other players act directly on the server. The Player class signs a second account in
 * through the email/password endpoint and sends its actions as authorised POSTs. The UI is polled
 * through FeatureTabHost.waitFor until it reacts. The helpers chain together: home shows the tab,
 * newGame and listing tap its buttons and build the started activity from the captured intent, and
 * open builds a listed game's lobby. Both tests of a left screen keep view references, press back,
 * destroy the activity through its controller, act on the server, and require that nothing changes
 * within 3000 ms.
 */
package app.dranenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.dranenex.DranenexGameListingModalActivity;
import io.aida.plato.activities.dranenex.DranenexGameModalActivity;
import io.aida.plato.app.R;

/**
 * From the Pictionary tab (DranenexHomeFragment) a new game is set up and created (DranenexGameModalActivity), its
 * lobby shows the players who join, the creator starts it, draws the first word while another player guesses it, then
 * guesses the other player's drawing; the scores show between the turns and at the end. A game joined from the list
 * waits for its start; a full game refuses the join. A game screen left with back no longer follows the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PictionaryTest {
    /**
     * The signedIn rule gives each test a server and an app session that are already set up, so no
     * test signs in itself.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aNewGameIsPlayedToTheEnd() throws Exception {
        Activity game = newGame().get();
        // The game just created is read back as the first published entry, giving its id and share
        // code.
        JsonObject created = JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/dranenex/pictionaries/published"))
                .getAsJsonArray().get(0).getAsJsonObject();
        String id = created.get("id").getAsString();
        // The share button's label contains the server-issued code.
        assertEquals("Share code - " + created.get("code").getAsString(), text(game, R.id.share_code_button));
        Player grace = graceJoinsAndAdaStarts(game, id);
        assertEquals("Your turn to draw", text(game, R.id.yourTurnText));
        // The turn begins when the drawer taps start; the drawing pad then appears and the word to
        // draw is shown in guessInput.
        game.findViewById(R.id.startButton).performClick();
        assertTrue("the pad shows", FeatureTabHost.waitFor(() -> game.findViewById(R.id.gamePlayDrawingPad).isShown(), 20000));
        assertEquals("cat", text(game, R.id.guessInput));
        grace.post("features/dranenex/pictionaries/" + id + "/dranenex_guesses", "{\"text\":\"dog\"}");
        // A wrong guess followed by the correct word in different letter case; after it the turn
        // passes to the other player.
        grace.post("features/dranenex/pictionaries/" + id + "/dranenex_guesses", "{\"text\":\"Cat\"}");

        assertTrue("Grace draws next", FeatureTabHost.waitFor(() -> ("Waiting for " + "Grace").equals(text(game, R.id.startButton)), 20000));
        // The scorecard rows, in order, show 10 and 5 points after the first turn.
        assertEquals("10 points", points(game, 0));
        assertEquals("5 points", points(game, 1));
        // The second turn's clue id is read from the game's current state on the server, because
        // the other player starts that clue through the server.
        String clue = JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/dranenex/pictionaries/" + id))
                .getAsJsonObject().getAsJsonObject("clue").get("id").getAsString();
        grace.post("features/dranenex/pictionaries/" + id + "/dranenex_clues/" + clue + "/start", null);
        // Guessing is possible only once the guess field is shown and enabled and the other
        // player's drawing is visible.
        assertTrue("Ada guesses", FeatureTabHost.waitFor(() -> game.findViewById(R.id.guessInput).isShown()
                && game.findViewById(R.id.guessInput).isEnabled() && game.findViewById(R.id.gamePlayImage).isShown(), 20000));
        ((TextView) game.findViewById(R.id.guessInput)).setText("horse");

        // The typed guess ends the game: the start button reads "Game over", the last toast says
        // "Correct!", and both rows show 15 points.
        assertTrue("the game ends", FeatureTabHost.waitFor(() -> "Game over".equals(text(game, R.id.startButton)), 20000));
        assertEquals("Correct!", ShadowToast.getTextOfLatestToast());
        assertEquals("15 points", points(game, 0));
        assertEquals("15 points", points(game, 1));
    }

    @Test
    public void aListedGameIsJoinedAndAFullOneRefusesTheJoin() throws Exception {
        // A third player joins dranenex-2 first, so that game is the full one by the time the list
        // is shown.
        new Player("katherine@example.com").post("features/dranenex/pictionaries/dranenex-2/dranenex_players", null);
        Activity listing = listing();
        RecyclerView games = listing.findViewById(R.id.list);
        // Row 0 is the game with code GRACE1, and row 1 is the one that is now full.
        assertEquals("Code - GRACE1", FeatureTabHost.text(games.getChildAt(0), R.id.code));

        Activity grace = open(listing, games.getChildAt(0)).get();
        grace.findViewById(R.id.start_button).performClick();
        // After joining, the button reads "Waiting for the start" and is disabled until the game
        // begins.
        assertTrue("Ada waits for the start", FeatureTabHost.waitFor(() -> "Waiting for the start".equals(text(grace, R.id.start_button)), 20000));
        assertTrue(!grace.findViewById(R.id.start_button).isEnabled());

        Activity alan = open(listing, games.getChildAt(1)).get();
        alan.findViewById(R.id.start_button).performClick();
        // The refused join shows a toast, and the button stays enabled so the join can be tried
        // again.
        assertTrue("the full game refuses", FeatureTabHost.waitFor(() -> "Joined failed".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(alan.findViewById(R.id.start_button).isEnabled());
    }

    @Test
    public void aLeftGameNoLongerFollowsTheTurn() throws Exception {
        // The controller is kept so the test can drive the activity's lifecycle to destroy
        // afterwards.
        ActivityController<DranenexGameModalActivity> screen = newGame();
        DranenexGameModalActivity game = screen.get();
        String id = JsonParser.parseString(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/dranenex/pictionaries/published"))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        Player grace = graceJoinsAndAdaStarts(game, id);
        game.findViewById(R.id.startButton).performClick();
        // The test waits for the timer label to end in " seconds", which shows the turn has
        // started counting down.
        assertTrue("the turn counts down", FeatureTabHost.waitFor(() -> game.findViewById(R.id.gamePlayDrawingPad).isShown()
                && text(game, R.id.gamePlayTimer).endsWith(" seconds"), 20000));

        // The views are held before leaving, because the activity is destroyed below but these
        // objects can still be read.
        TextView timer = game.findViewById(R.id.gamePlayTimer);
        RecyclerView guesses = game.findViewById(R.id.guessesList);
        // Back goes through the OnBackPressedDispatcher, as a real back press would, and should
        // finish the screen.
        game.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(game.isFinishing());
        // Robolectric does not run the later lifecycle steps by itself when an activity finishes,
        // so the controller drives pause, stop and destroy.
        screen.pause().stop().destroy();
        // A snapshot of the timer text; any later change would mean the countdown is still
        // running.
        String left = timer.getText().toString();
        grace.post("features/dranenex/pictionaries/" + id + "/dranenex_guesses", "{\"text\":\"dog\"}");
        // waitFor returning false means that for 3000 ms the timer did not change and the guess
        // list was never given an adapter.
        assertFalse("the left game neither counts down nor hears Grace's guess",
                FeatureTabHost.waitFor(() -> !left.equals(timer.getText().toString()) || guesses.getAdapter() != null, 3000));
    }

    @Test
    public void aLeftLobbyNoLongerFollowsItsPlayers() throws Exception {
        Activity listing = listing();
        // The first listed game, dranenex-1, is opened in its lobby.
        ActivityController<DranenexGameModalActivity> screen = open(listing, ((RecyclerView) listing.findViewById(R.id.list)).getChildAt(0));
        DranenexGameModalActivity game = screen.get();

        RecyclerView players = game.findViewById(R.id.joined_players_list);
        game.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(game.isFinishing());
        screen.pause().stop().destroy();
        // The number of players listed when the lobby was left; the player joining afterwards must
        // not change it.
        int left = players.getAdapter().getItemCount();
        new Player("alan@example.com").post("features/dranenex/pictionaries/dranenex-1/dranenex_players", null);
        assertFalse("the left lobby doesn't list Alan", FeatureTabHost.waitFor(() -> players.getAdapter().getItemCount() != left, 3000));
    }

    /** The Pictionary tab once its sign-in to the game's database is done. */
    private static AppCompatActivity home() throws Exception {
        // The tab is ready once the new-game button is both inflated and shown.
        BaseStarterFragment tab = FeatureTabHost.homeTab("dranenex");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue("the tab shows", FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.newGame) != null
                && tab.getView().findViewById(R.id.newGame).isShown(), 20000));
        assertEquals("New game", text(host, R.id.newGame));
        return host;
    }

    /** A new game set up from the tab and created: its lobby shows, ready to start. */
    private static ActivityController<DranenexGameModalActivity> newGame() throws Exception {
        AppCompatActivity host = home();
        // The first fragment in the host's fragment manager is the tab that home showed; its
        // button starts the game screen from the host.
        host.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.newGame).performClick();
        ActivityController<DranenexGameModalActivity> screen = Robolectric.buildActivity(DranenexGameModalActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Activity game = screen.get();
        // The word sets load into an overlay, and the "Animals" set must appear there before the
        // game can be created.
        assertTrue("the word sets load", FeatureTabHost.waitFor(() -> game.findViewById(R.id.word_set_title) != null
                && "Animals".equals(FeatureTabHost.text(game.findViewById(R.id.overlay), R.id.word_set_title)), 20000));
        game.findViewById(R.id.create_button).performClick();
        // After create the lobby replaces the setup, and its button reads "Start" for the game's
        // creator.
        assertTrue("the lobby shows", FeatureTabHost.waitFor(() -> game.findViewById(R.id.lobby_container) != null
                && game.findViewById(R.id.lobby_container).isShown() && "Start".equals(text(game, R.id.start_button)), 20000));
        return screen;
    }

    /** The tab's Join game, tapped: the listed games. */
    private static Activity listing() throws Exception {
        AppCompatActivity host = home();
        host.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.joinGame).performClick();
        Activity listing = Robolectric.buildActivity(DranenexGameListingModalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Two games are served, and the tests use their order: row 0 can be joined and row 1 is
        // filled to capacity.
        assertTrue("the games show", FeatureTabHost.waitFor(() -> listing.findViewById(R.id.list) != null
                && ((RecyclerView) listing.findViewById(R.id.list)).getChildCount() == 2, 20000));
        return listing;
    }

    /** A tapped game of the list opens in its lobby, ready to be joined. */
    private static ActivityController<DranenexGameModalActivity> open(Activity listing, View card) throws Exception {
        card.performClick();
        // The listing activity started the game screen, so the intent comes from the listing's
        // shadow and not the host's.
        Intent opened = shadowOf(listing).getNextStartedActivity();
        ActivityController<DranenexGameModalActivity> screen = Robolectric.buildActivity(DranenexGameModalActivity.class, opened).setup();
        Activity game = screen.get();
        // A joinable lobby shows an enabled "Join" button.
        assertTrue("the lobby shows", FeatureTabHost.waitFor(() -> game.findViewById(R.id.lobby_container) != null
                && game.findViewById(R.id.lobby_container).isShown() && "Join".equals(text(game, R.id.start_button)) && game.findViewById(R.id.start_button).isEnabled(), 20000));
        return screen;
    }

    /** Grace joins the new game's lobby, Ada starts the game and may draw first; Grace is handed back. */
    private static Player graceJoinsAndAdaStarts(Activity game, String id) throws Exception {
        Player grace = new Player("grace@example.com");
        grace.post("features/dranenex/pictionaries/" + id + "/dranenex_players", null);
        // Two rows in the players list: the creator and the player who just joined.
        assertTrue("Grace joins the lobby", FeatureTabHost.waitFor(() -> ((RecyclerView) game.findViewById(R.id.joined_players_list)).getChildCount() == 2, 20000));
        game.findViewById(R.id.start_button).performClick();
        // startButton, which differs from the lobby's start_button, shows and is enabled once it
        // is the signed-in user's turn to draw.
        assertTrue("Ada draws first", FeatureTabHost.waitFor(() -> game.findViewById(R.id.startButton).isShown()
                && game.findViewById(R.id.startButton).isEnabled(), 20000));
        return grace;
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as a Button or an
     * EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the points label of a scorecard row; row 0 is the signed-in user and row 1 is the
     * second player.
     */
    private static String points(Activity game, int row) {
        return FeatureTabHost.text(((RecyclerView) game.findViewById(R.id.scorecardList)).getChildAt(row), R.id.playerPoints);
    }

    /** Another player of the game, on another device: signs in and acts through the server. */
    private static final class Player {
        /**
         * The value sent in the Authorization header with each of this player's POSTs.
         */
        private final String authorization;

        Player(String email) throws Exception {
            // The email is URL-encoded for the form body; every account here uses the same
            // password.
            String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret123";
            JsonObject user = send("users/email_password_auth", "application/x-www-form-urlencoded", form, null).getAsJsonObject();
            // The header is a token built from the user's id and authentication_token as returned
            // by the sign-in.
            authorization = "Token token=\"U:" + user.get("id").getAsString() + ":" + user.get("authentication_token").getAsString() + "\"";
        }

        JsonObject post(String path, String json) throws Exception {
            // A null body is sent as "{}", so endpoints that take no payload still receive valid
            // JSON.
            return send(path, "application/json", json == null ? "{}" : json, authorization).getAsJsonObject();
        }

        private static com.google.gson.JsonElement send(String path, String type, String body, String authorization) throws Exception {
            // jsonUrl adds the organisation prefix and ".json" to the path, as
            // OrganisationLevelTest shows.
            HttpURLConnection c = (HttpURLConnection) new URL(FeatureTabHost.LEVEL.jsonUrl(path)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            // Only the sign-in request goes without a token, because the constructor passes null.
            if (authorization != null) c.setRequestProperty("Authorization", authorization);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request; any status other than 200 fails with the path as
            // the message.
            assertEquals(path, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                // The whole response body is read and parsed as JSON; callers take it as an
                // object.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
