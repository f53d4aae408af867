// Stand-in for the app's backend: the pictionary game of Dranenex features, written from app/feature/DranenexService
// (its endpoints) and app/dranenex (what the game screens read from the Firebase Realtime Database).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The games of features/{f}/pictionaries (Game: id, code, creator, number_of_players, number_of_turns, time_per_turn,
 * status 0 lobby / 1 playing / 2 over) and their play. Each game's live state is kept where the game screens listen, in
 * the Firebase Realtime Database at https://dranenex-db.example/ under {org}/{f}/pictionaries/{id} (status, creator,
 * code, time_per_turn, players {user id: {id, user, total_score}}, clue {id, drawer, word, status 0 waiting for its
 * drawer / 1 drawing, time, position, total_rounds}, guesses {id: {id, user, text, is_correct, time}}); the database is
 * the Firebase stand-in of this process (stubs/com/google/firebase/database), so the app sees it when the server runs
 * beside it (tests, the run command).
 * - POST pictionaries (JSON: number_of_players, number_of_turns, time_per_turn, word_set_id): a new game in the lobby
 *   with its creator as the first player and a code to share.
 * - POST pictionaries/{id}/dranenex_players: the user joins (422 when the game has started or is full).
 * - POST pictionaries/{id}/start: the creator starts the game (403 for another player, 422 when not in the lobby); each
 *   round every player draws once, in the order they joined, a word of the game's word set.
 * - POST pictionaries/{id}/dranenex_clues/{c}/start: the clue's drawer starts drawing; the turn ends when every other
 *   player has guessed the word or after time_per_turn seconds.
 * - POST pictionaries/{id}/dranenex_guesses (JSON: text): a player's guess; the word (case aside) scores 10 points for
 *   the guesser and 5 for the drawer, once per guesser and turn.
 * - GET dranenex_word_sets: the feature's word sets {id, title} (seed: features/{f}/dranenex_word_sets, with their words).
 * Every answer about a game is the game (with its current clue). Games listed or played have their state written to
 * the database.
 */
final class Pictionary {
    static final String DATABASE_URL = "https://dranenex-db.example/";
    private static final int GUESSER_POINTS = 10;
    private static final int DRAWER_POINTS = 5;

    private final Backend backend;
    private final String organisationId;
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-pictionary");
        t.setDaemon(true);
        return t;
    });

    Pictionary(Backend backend, String organisationId) {
        this.backend = backend;
        this.organisationId = organisationId;
    }

    /** Turns that would end later end with the server. */
    void stop() {
        timer.shutdownNow();
    }

    /** features/{f}/pictionaries[/published|/{id}/...] and features/{f}/dranenex_word_sets. */
    static boolean handles(List<String> path) {
        return path.size() >= 3 && path.get(0).equals("features")
                && (path.get(2).equals("pictionaries") || path.size() == 3 && path.get(2).equals("dranenex_word_sets"));
    }

    Response handle(Request req, List<String> path, Account user) {
        String feature = path.get(1);
        if (path.get(2).equals("dranenex_word_sets")) {
            JsonArray sets = new JsonArray();
            for (JsonObject set : wordSets(feature)) {
                JsonObject out = new JsonObject();
                out.add("id", set.get("id"));
                out.add("title", set.get("title"));
                sets.add(out);
            }
            return Response.json(200, sets);
        }
        if (path.size() == 3 || path.size() == 4 && path.get(3).equals("published")) {
            if (req.method.equals("POST") && path.size() == 3) return create(req, feature, user);
            JsonArray games = new JsonArray();
            for (JsonObject game : games(feature)) {
                publish(feature, game);
                games.add(answer(game));
            }
            return Response.json(200, games);
        }
        JsonObject game = find(feature, path.get(3));
        if (game == null) return Response.errors(404, "Unknown game");
        if (path.size() == 4) {
            publish(feature, game);
            return Response.json(200, answer(game));
        }
        if (!req.method.equals("POST")) return Response.errors(405, "Method not allowed");
        if (user == null) return Response.errors(401, "Please log in");
        String action = path.get(path.size() - 1);
        Response refused;
        if (path.size() == 5 && action.equals("dranenex_players")) refused = join(game, user);
        else if (path.size() == 5 && action.equals("start")) refused = start(feature, game, user);
        else if (path.size() == 7 && path.get(4).equals("dranenex_clues") && action.equals("start")) refused = startClue(feature, game, path.get(5), user);
        else if (path.size() == 5 && action.equals("dranenex_guesses")) refused = guess(feature, game, user, str(req.body, "text"));
        else return Response.errors(404, "Not found");
        if (refused != null) return refused;
        publish(feature, game);
        return Response.json(200, answer(game));
    }

    // ---- the game

    private Response create(Request req, String feature, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String wordSetId = str(req.body, "word_set_id");
        if (wordSet(feature, wordSetId) == null) return Response.errors(422, "Unknown word set");
        JsonObject game = new JsonObject();
        game.addProperty("id", "pictionary-" + Long.toString(Math.abs(random.nextLong()), 36));
        game.addProperty("code", shareCode());
        game.add("creator", backend.userJson(user, false));
        game.addProperty("number_of_players", number(req.body, "number_of_players", 4));
        game.addProperty("number_of_turns", number(req.body, "number_of_turns", 1));
        game.addProperty("time_per_turn", number(req.body, "time_per_turn", 120));
        game.addProperty("word_set_id", wordSetId);
        game.addProperty("status", 0);
        game.addProperty("is_published", true);
        game.addProperty("created_at", Backend.time(Instant.now()));
        game.addProperty("updated_at", Backend.time(Instant.now()));
        game.add("players", new JsonArray());
        addPlayer(game, user);
        backend.collections.computeIfAbsent(collection(feature), k -> new ArrayList<>()).add(0, game);
        publish(feature, game);
        return Response.json(200, answer(game));
    }

    private Response join(JsonObject game, Account user) {
        if (player(game, user.id) != null) return null;
        if (game.get("status").getAsInt() != 0) return Response.errors(422, "The game has started");
        if (game.getAsJsonArray("players").size() >= game.get("number_of_players").getAsInt()) return Response.errors(422, "The game is full");
        addPlayer(game, user);
        return null;
    }

    private Response start(String feature, JsonObject game, Account user) {
        if (!game.getAsJsonObject("creator").get("id").getAsString().equals(user.id)) return Response.errors(403, "Only the creator starts the game");
        if (game.get("status").getAsInt() != 0) return Response.errors(422, "The game has started");
        game.addProperty("status", 1);
        game.addProperty("turn", 0);
        game.add("clue", clue(feature, game, 0));
        return null;
    }

    private Response startClue(String feature, JsonObject game, String clueId, Account user) {
        JsonObject clue = game.getAsJsonObject("clue");
        if (game.get("status").getAsInt() != 1 || clue == null || !clue.get("id").getAsString().equals(clueId)) return Response.errors(422, "Not the current clue");
        if (!clue.getAsJsonObject("drawer").get("id").getAsString().equals(user.id)) return Response.errors(403, "Only the drawer starts the clue");
        if (clue.get("status").getAsInt() != 0) return Response.errors(422, "The clue has started");
        clue.addProperty("status", 1);
        clue.addProperty("time", Instant.now().getEpochSecond());
        clue.add("guessed", new JsonArray());
        long seconds = game.get("time_per_turn").getAsLong();
        timer.schedule(() -> {
            synchronized (backend) {
                if (game.get("clue") == clue && clue.get("status").getAsInt() == 1) {
                    endTurn(feature, game);
                    publish(feature, game);
                }
            }
        }, seconds, TimeUnit.SECONDS);
        return null;
    }

    private Response guess(String feature, JsonObject game, Account user, String text) {
        JsonObject clue = game.getAsJsonObject("clue");
        JsonObject guesser = player(game, user.id);
        if (guesser == null) return Response.errors(403, "Not a player of this game");
        if (game.get("status").getAsInt() != 1 || clue == null || clue.get("status").getAsInt() != 1) return Response.errors(422, "No turn is running");
        String drawerId = clue.getAsJsonObject("drawer").get("id").getAsString();
        if (drawerId.equals(user.id)) return Response.errors(422, "The drawer does not guess");
        boolean correct = text != null && text.trim().equalsIgnoreCase(clue.get("word").getAsString());
        JsonObject guess = new JsonObject();
        guess.addProperty("id", "guess-" + (game.has("guesses") ? game.getAsJsonArray("guesses").size() + 1 : 1));
        guess.add("user", backend.userJson(user, false));
        guess.addProperty("text", text == null ? "" : text);
        guess.addProperty("is_correct", correct);
        guess.addProperty("time", System.currentTimeMillis());
        if (!game.has("guesses")) game.add("guesses", new JsonArray());
        game.getAsJsonArray("guesses").add(guess);
        JsonArray guessed = clue.getAsJsonArray("guessed");
        if (correct && !guessed.contains(new JsonPrimitive(user.id))) {
            guessed.add(user.id);
            score(guesser, GUESSER_POINTS);
            score(player(game, drawerId), DRAWER_POINTS);
            if (guessed.size() >= game.getAsJsonArray("players").size() - 1) endTurn(feature, game);
        }
        return null;
    }

    /** The turn is over: the next player's clue waits for its drawer, or after the last one the game is over. */
    private void endTurn(String feature, JsonObject game) {
        int next = game.get("turn").getAsInt() + 1;
        int turns = game.getAsJsonArray("players").size() * game.get("number_of_turns").getAsInt();
        if (next < turns) {
            game.addProperty("turn", next);
            game.add("clue", clue(feature, game, next));
        } else {
            game.getAsJsonObject("clue").addProperty("status", 0);
            game.addProperty("status", 2);
        }
    }

    /** The clue of a turn: its drawer (players in the order they joined, round after round) and word. */
    private JsonObject clue(String feature, JsonObject game, int turn) {
        JsonArray players = game.getAsJsonArray("players");
        JsonArray words = wordSet(feature, str(game, "word_set_id")).getAsJsonArray("words");
        JsonObject clue = new JsonObject();
        clue.addProperty("id", str(game, "id") + "-clue-" + (turn + 1));
        clue.add("drawer", players.get(turn % players.size()).getAsJsonObject().get("user"));
        clue.addProperty("word", words.get(turn % words.size()).getAsString());
        clue.addProperty("status", 0);
        clue.addProperty("time", Instant.now().getEpochSecond());
        clue.addProperty("position", turn / players.size());
        clue.addProperty("total_rounds", game.get("number_of_turns").getAsInt());
        clue.add("guessed", new JsonArray());
        return clue;
    }

    private void addPlayer(JsonObject game, Account user) {
        JsonObject player = new JsonObject();
        player.addProperty("id", user.id);
        player.add("user", backend.userJson(user, false));
        player.addProperty("total_score", 0);
        game.getAsJsonArray("players").add(player);
    }

    private static void score(JsonObject player, int points) {
        player.addProperty("total_score", player.get("total_score").getAsInt() + points);
    }

    private static JsonObject player(JsonObject game, String userId) {
        for (JsonElement p : game.getAsJsonArray("players")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(userId)) return p.getAsJsonObject();
        }
        return null;
    }

    // ---- what the server keeps

    private static String collection(String feature) {
        return "features/" + feature + "/pictionaries";
    }

    /** The feature's games; a seed game names its creator (creator_id) and gets the creator as its first player. */
    private List<JsonObject> games(String feature) {
        List<JsonObject> games = backend.collections.get(collection(feature));
        if (games == null) return new ArrayList<>();
        for (JsonObject game : games) {
            if (!game.has("creator") && game.has("creator_id")) {
                Account creator = backend.account(str(game, "creator_id"));
                if (creator == null) continue;
                game.add("creator", backend.userJson(creator, false));
                if (!game.has("players")) {
                    game.add("players", new JsonArray());
                    addPlayer(game, creator);
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject game : games) if (game.has("creator")) out.add(game);
        return out;
    }

    private JsonObject find(String feature, String id) {
        for (JsonObject game : games(feature)) if (str(game, "id").equals(id)) return game;
        return null;
    }

    private List<JsonObject> wordSets(String feature) {
        List<JsonObject> sets = backend.collections.get("features/" + feature + "/dranenex_word_sets");
        return sets == null ? new ArrayList<>() : sets;
    }

    private JsonObject wordSet(String feature, String id) {
        for (JsonObject set : wordSets(feature)) if (str(set, "id").equals(id)) return set;
        return null;
    }

    /** The game as the app reads it (Game), without the server's bookkeeping. */
    private static JsonObject answer(JsonObject game) {
        JsonObject out = game.deepCopy();
        if (out.has("clue")) out.getAsJsonObject("clue").remove("guessed");
        out.remove("guesses");
        out.remove("turn");
        out.addProperty("identity", str(game, "id"));
        return out;
    }

    /**
     * Writes the game's live state where its screens listen (only what changed reaches them), the status last: a screen
     * that changes with it finds the rest in place. The drawing (image) is the drawer's: the app writes it.
     */
    private void publish(String feature, JsonObject game) {
        Map<String, Object> players = new LinkedHashMap<>();
        for (JsonElement p : game.getAsJsonArray("players")) players.put(p.getAsJsonObject().get("id").getAsString(), tree(p));
        Map<String, Object> guesses = new LinkedHashMap<>();
        if (game.has("guesses")) {
            for (JsonElement g : game.getAsJsonArray("guesses")) guesses.put(g.getAsJsonObject().get("id").getAsString(), tree(g));
        }
        JsonObject clue = game.has("clue") ? game.getAsJsonObject("clue").deepCopy() : null;
        if (clue != null) clue.remove("guessed");
        com.google.firebase.database.DatabaseReference node = com.google.firebase.database.FirebaseDatabase.getInstance(null, DATABASE_URL)
                .getReference(organisationId + "/" + feature + "/pictionaries/" + str(game, "id"));
        node.child("creator").setValue(tree(game.get("creator")));
        node.child("code").setValue(str(game, "code"));
        node.child("time_per_turn").setValue(game.get("time_per_turn").getAsLong());
        node.child("players").setValue(players);
        node.child("guesses").setValue(guesses.isEmpty() ? null : guesses);
        node.child("clue").setValue(clue == null ? null : tree(clue));
        node.child("status").setValue(game.get("status").getAsLong());
    }

    /** A JSON value as the database keeps it: maps, lists, strings, booleans and numbers (whole ones as Long). */
    private static Object tree(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                Object v = tree(c.getValue());
                if (v != null) map.put(c.getKey(), v);
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement c : e.getAsJsonArray()) list.add(tree(c));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    private String shareCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        return sb.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int number(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }
}
