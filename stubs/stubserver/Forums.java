// Stand-in for the app's backend: a Forum feature's posts by category and their votes (app/feature/ForumRepository,
// CategoryPostRepository, PostVotesFeed, PostDownVoteRepository; NewPostActivity's category_id/sub_category_id).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * features/{f}/posts as Timeline answers them, with what a forum adds: `category=` keeps the posts filed under that
 * category (their `categories`, as Post reads them: [{id, name, image_url}]); a new post's `category_id` and
 * `sub_category_id` become its categories, taken from the feature's forum (features/{f}/forums: cover, categories,
 * sub_categories); a post's up_vote takes back the user's down_vote and the other way round (net_votes).
 */
final class Forums {
    private final Backend backend;
    private final Timeline timeline;

    Forums(Backend backend, Timeline timeline) {
        this.backend = backend;
        this.timeline = timeline;
    }

    /** True for features/{f}/posts[/...], which Timeline answers. */
    static boolean handles(List<String> path) {
        return path.size() >= 3 && path.get(0).equals("features") && path.get(2).equals("posts");
    }

    Response handle(Request req, List<String> path, Account user) {
        String feature = path.get(1);
        if (req.method.equals("POST") && user != null && path.size() == 5
                && (path.get(4).equals("up_vote") || path.get(4).equals("down_vote"))) {
            String other = path.get(4).equals("up_vote") ? "down_votes" : "up_votes";
            List<JsonObject> records = backend.collections.get(String.join("/", path.subList(0, 4)) + "/" + other);
            if (records != null) records.removeIf(r -> r.has("user_id") && r.get("user_id").getAsString().equals(user.id));
        }
        Response response = timeline.handle(req, path, user);
        if (response.status != 200) return response;
        String category = req.query.get("category");
        if (category != null && req.method.equals("GET")) {
            JsonElement body = JsonParser.parseString(new String(response.bytes, StandardCharsets.UTF_8));
            if (!body.isJsonArray()) return response;
            JsonArray kept = new JsonArray();
            for (JsonElement post : body.getAsJsonArray()) {
                if (filedUnder(post.getAsJsonObject(), category)) kept.add(post);
            }
            return Response.json(200, kept);
        }
        String categoryId = req.param("category_id");
        if (categoryId != null && req.method.equals("POST") && path.size() == 3) {
            JsonObject post = JsonParser.parseString(new String(response.bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray categories = new JsonArray();
            addCategory(categories, feature, "categories", categoryId);
            addCategory(categories, feature, "sub_categories", req.param("sub_category_id"));
            for (JsonObject stored : backend.collections.get("features/" + feature + "/posts")) {
                if (stored.get("id").getAsString().equals(post.get("id").getAsString())) stored.add("categories", categories);
            }
            post.add("categories", categories);
            return Response.json(200, post);
        }
        return response;
    }

    private static boolean filedUnder(JsonObject post, String category) {
        if (!post.has("categories") || !post.get("categories").isJsonArray()) return false;
        for (JsonElement c : post.getAsJsonArray("categories")) {
            if (c.isJsonObject() && c.getAsJsonObject().has("id") && c.getAsJsonObject().get("id").getAsString().equals(category)) return true;
        }
        return false;
    }

    /** The category of that id from the feature's forum (its key: categories or sub_categories), if it has one. */
    private void addCategory(JsonArray into, String feature, String key, String id) {
        List<JsonObject> forums = backend.collections.get("features/" + feature + "/forums");
        if (id == null || forums == null) return;
        for (JsonObject forum : forums) {
            if (!forum.has(key) || !forum.get(key).isJsonArray()) continue;
            for (JsonElement c : forum.getAsJsonArray(key)) {
                if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                    into.add(c.deepCopy());
                    return;
                }
            }
        }
    }
}
