// Stand-in for the app's backend: the items of an Engagement feature (app/feature/EngagementRepository,
// io.aida.plato.models.EngagementItem), which are the feature's own polls, surveys, assessments, puzzles and post contests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * GET features/{f}/engagements[/published]: the published items of the feature's polls, surveys, assessments, puzzles
 * and post_contests collections (kept by the generic store, where votes, results and posts on them go), newest first,
 * each with the "type" EngagementItem reads; before/after/count/search as for any collection.
 * GET features/{f}/engagements/{id}: the one of them with that id. The cards open an item through its own collection.
 */
final class Engagements {
    private static final Map<String, String> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("polls", "Poll");
        TYPES.put("surveys", "Survey");
        TYPES.put("assessments", "Assessment");
        TYPES.put("puzzles", "Puzzle");
        TYPES.put("post_contests", "PostContest");
    }

    private final Backend backend;

    Engagements(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(Request req, List<String> path) {
        return req.method.equals("GET") && path.size() >= 3 && path.size() <= 4 && path.get(0).equals("features")
                && path.get(2).equals("engagements");
    }

    Response handle(Request req, List<String> path, Account user) {
        String feature = "features/" + path.get(1) + "/";
        String id = path.size() == 4 && !path.get(3).equals("published") ? path.get(3) : null;
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, String> type : TYPES.entrySet()) {
            for (JsonElement e : backend.list(feature + type.getKey(), req, user, id == null ? Boolean.FALSE : null)) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("type")) item.addProperty("type", type.getValue());
                if (id != null && item.get("id").getAsString().equals(id)) return Response.json(200, item);
                items.add(item);
            }
        }
        if (id != null) return Response.errors(404, "Not found");
        // One page of the merged list: newest first, capped by count like each collection's.
        items.sort(Comparator.comparingLong(Backend::seconds).reversed());
        String count = req.query.get("count");
        JsonArray page = new JsonArray();
        for (JsonObject item : items) {
            if (count != null && !count.isEmpty() && page.size() >= Integer.parseInt(count)) break;
            page.add(item);
        }
        return Response.json(200, page);
    }
}
