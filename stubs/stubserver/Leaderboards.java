// Stand-in for the app's backend: the rankings of a Leaderboard feature, in the shapes the app reads
// (app/feature/LeaderboardFeed -> io.aida.plato.models.UserList of User2, LeaderboardFeed2 -> PostList11 of Member).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * GET features/{f}/leaderboards[/published]: ranked from the users the server holds.
 * - users, most points first, each with "rank" (1-based; equal points share a rank);
 *   period=monthly ranks by monthly_points; team_id=X keeps the users whose team_id is X.
 * - use_teams=true: the organisation's "teams" (Member: id, name, image_url) with points = the sum of their users' points,
 *   most points first.
 * count caps the list.
 */
final class Leaderboards {
    private final Backend backend;

    Leaderboards(Backend backend) {
        this.backend = backend;
    }

    /** True for GET features/{f}/leaderboards and features/{f}/leaderboards/published. */
    static boolean handles(Request req, List<String> path) {
        return req.method.equals("GET") && path.size() >= 3 && path.size() <= 4 && path.get(0).equals("features")
                && path.get(2).equals("leaderboards") && (path.size() == 3 || path.get(3).equals("published"));
    }

    Response handle(Request req, JsonObject organisation) {
        boolean monthly = "monthly".equals(req.query.get("period"));
        String teamId = req.query.get("team_id");
        List<JsonObject> ranked = new ArrayList<>();
        if ("true".equals(req.query.get("use_teams"))) {
            JsonArray teams = organisation.has("teams") ? organisation.getAsJsonArray("teams") : new JsonArray();
            for (JsonElement e : teams) {
                JsonObject team = e.getAsJsonObject().deepCopy();
                int points = 0;
                for (Account a : backend.accounts()) {
                    if (team.get("id").getAsString().equals(a.field("team_id"))) points += intOf(a.profile, "points");
                }
                team.addProperty("points", points);
                ranked.add(team);
            }
            ranked.sort((x, y) -> Integer.compare(intOf(y, "points"), intOf(x, "points")));
        } else {
            String key = monthly ? "monthly_points" : "points";
            for (Account a : backend.accounts()) {
                if (teamId != null && !teamId.isEmpty() && !teamId.equals(a.field("team_id"))) continue;
                ranked.add(backend.userJson(a, false));
            }
            ranked.sort((x, y) -> Integer.compare(intOf(y, key), intOf(x, key)));
            int rank = 0;
            for (int i = 0; i < ranked.size(); i++) {
                if (i == 0 || intOf(ranked.get(i), key) != intOf(ranked.get(i - 1), key)) rank = i + 1;
                ranked.get(i).addProperty("rank", rank);
            }
        }
        int count = ranked.size();
        try {
            if (req.query.get("count") != null && !req.query.get("count").isEmpty()) count = Math.min(count, Integer.parseInt(req.query.get("count")));
        } catch (NumberFormatException ignored) {
            // no cap
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : ranked.subList(0, count)) out.add(o);
        return Response.json(200, out);
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
