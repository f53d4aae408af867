// Stand-in for the app's backend: the timeline of a Timeline feature and its posts, in the shape
// io.aida.plato.models.Post reads (app/feature/TimelineFeature, PostFeature, PostsFeed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * features/{f}/timeline_items/published: the feature's published posts (features/{f}/posts), newest first, with
 * before/after/count/search as for any collection. Posts keep what the app sent (text, title, image/video URLs,
 * mentions...) in the generic store; every answer about a post (list, item, create, edit, like, vote, comment
 * counts) carries the keys Post reads: type "Post", identity (= id), time / updated_time (epoch seconds of
 * created_at / updated_at), feature_selection_id (= f, the feature PostsFeed likes and comments through),
 * likes {count}, comments {count}, top_likers (the latest likers' users), up_votes, down_votes, net_votes.
 */
final class Timeline {
    private static final int TOP_LIKERS = 3;
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private final Backend backend;

    Timeline(Backend backend) {
        this.backend = backend;
    }

    /** True for the paths this class answers: features/{f}/timeline_items[/published], features/{f}/posts[/...], features/{f}/hashtags. */
    static boolean handles(List<String> path) {
        return path.size() >= 3 && path.get(0).equals("features")
                && (path.get(2).equals("timeline_items") || path.get(2).equals("posts") || path.size() == 3 && path.get(2).equals("hashtags"));
    }

    Response handle(Request req, List<String> path, Account user) {
        return handle(req, path, user, "");
    }

    /**
     * The same under a scope: "" for the organisation's own features, "organisations/{id}/" for an event's (its
     * lounge wall), where the event's data is kept.
     */
    Response handle(Request req, List<String> path, Account user, String scope) {
        String feature = path.get(1);
        String posts = scope + "features/" + feature + "/posts";
        if (path.get(2).equals("timeline_items")) {
            if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
            boolean drafts = path.size() > 3 && path.get(3).equals("drafts");
            // SyncRepository.execute URL-encodes the search before Ion encodes the query again ("#welcome" arrives as
            // "%23welcome"), so the timeline's search is decoded once more.
            String search = req.query.get("search");
            if (search != null) {
                try {
                    req.query.put("search", URLDecoder.decode(search, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException ignored) {
                }
            }
            JsonArray items = backend.list(posts, req, user, path.size() > 3 ? drafts : null);
            for (JsonElement e : items) shape(e.getAsJsonObject(), feature, scope);
            return Response.json(200, items);
        }
        if (path.get(2).equals("hashtags")) {
            if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
            return Response.json(200, hashtags(posts, req.query.get("search")));
        }
        if (req.method.equals("GET") && path.size() == 5 && path.get(4).equals("comments")
                && !backend.collections.containsKey(scope + String.join("/", path))) {
            // A post nobody has commented on yet has an empty comment list.
            return Response.json(200, new JsonArray());
        }
        List<String> scoped = new ArrayList<>();
        for (String part : scope.split("/")) if (!part.isEmpty()) scoped.add(part);
        scoped.addAll(path);
        Response response = backend.generic(req, scoped, user);
        List<JsonObject> stored = backend.collections.get(posts);
        if (stored == null) return response;
        for (JsonObject post : stored) shape(post, feature, scope);
        if (response.status != 200) return response;
        // The answer was written before the counts and keys were brought up to date: answer the post as it is now.
        JsonElement body = JsonParser.parseString(new String(response.bytes, StandardCharsets.UTF_8));
        if (body.isJsonArray()) {
            if (path.size() == 3 || path.size() == 4 && (path.get(3).equals("published") || path.get(3).equals("drafts"))) {
                for (JsonElement e : body.getAsJsonArray()) shape(e.getAsJsonObject(), feature, scope);
                return Response.json(200, body);
            }
            if (path.size() == 5 && path.get(4).equals("comments")) {
                for (JsonElement e : body.getAsJsonArray()) shapeComment(e.getAsJsonObject(), scope + String.join("/", path));
                return Response.json(200, body);
            }
            return response;
        }
        if (body.isJsonObject() && path.size() == 5 && path.get(4).equals("comment")) {
            shapeComment(body.getAsJsonObject(), scope + String.join("/", path) + "s");
            return Response.json(200, body);
        }
        if (!body.isJsonObject() || !body.getAsJsonObject().has("id") || path.size() > 5) return response;
        String id = body.getAsJsonObject().get("id").getAsString();
        for (JsonObject post : stored) {
            if (post.get("id").getAsString().equals(id)) return Response.json(200, post);
        }
        // A deleted post (or a record of another collection) is answered as it was.
        if (path.size() == 4 && req.method.equals("DELETE")) shape(body.getAsJsonObject(), feature, scope);
        return Response.json(200, body);
    }

    /**
     * The hashtags used in the feature's published posts whose text starts with the search (a leading '#' and case
     * ignored), most used first: [{"tag": "#welcome", "count": 2}] (io.aida.plato.models.Tag).
     */
    private JsonArray hashtags(String posts, String search) {
        String prefix = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        while (prefix.startsWith("#")) prefix = prefix.substring(1);
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<JsonObject> stored = backend.collections.get(posts);
        if (stored != null) {
            for (JsonObject post : stored) {
                boolean published = !post.has("is_published") || post.get("is_published").isJsonNull() || post.get("is_published").getAsBoolean();
                if (!published || !post.has("text") || post.get("text").isJsonNull()) continue;
                Matcher m = HASHTAG.matcher(post.get("text").getAsString());
                while (m.find()) {
                    String tag = m.group(1).toLowerCase(Locale.ROOT);
                    if (tag.startsWith(prefix)) counts.merge(tag, 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : sorted) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag", "#" + e.getKey());
            tag.addProperty("count", e.getValue());
            out.add(tag);
        }
        return out;
    }

    /** Adds or refreshes the keys Post reads, from the post's stored fields and its likes/votes/comments. */
    private void shape(JsonObject post, String feature, String scope) {
        String id = post.get("id").getAsString();
        post.addProperty("type", "Post");
        post.addProperty("identity", id);
        post.addProperty("feature_selection_id", feature);
        post.addProperty("time", seconds(post, "created_at"));
        post.addProperty("updated_time", seconds(post, post.has("updated_at") ? "updated_at" : "created_at"));
        String base = scope + "features/" + feature + "/posts/" + id;
        JsonObject likes = new JsonObject();
        likes.addProperty("count", count(base + "/likes"));
        post.add("likes", likes);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", count(base + "/comments"));
        post.add("comments", comments);
        JsonArray topLikers = new JsonArray();
        List<JsonObject> likeRecords = backend.collections.get(base + "/likes");
        if (likeRecords != null) {
            for (JsonObject like : likeRecords) {
                if (topLikers.size() >= TOP_LIKERS) break;
                if (like.has("user")) topLikers.add(like.get("user"));
            }
        }
        post.add("top_likers", topLikers);
        int up = count(base + "/up_votes");
        int down = count(base + "/down_votes");
        post.addProperty("up_votes", up);
        post.addProperty("down_votes", down);
        post.addProperty("net_votes", up - down);
    }

    /**
     * A comment (features/{f}/posts/{id}/comments) as the app reads it: the comment list is parsed as a PostList, so each
     * comment carries Post's keys (identity, time, updated_time, net_votes from its up/down votes, user).
     */
    private void shapeComment(JsonObject comment, String collection) {
        String id = comment.get("id").getAsString();
        comment.addProperty("type", "Comment");
        comment.addProperty("identity", id);
        comment.addProperty("time", seconds(comment, "created_at"));
        comment.addProperty("updated_time", seconds(comment, comment.has("updated_at") ? "updated_at" : "created_at"));
        int up = count(collection + "/" + id + "/up_votes");
        int down = count(collection + "/" + id + "/down_votes");
        comment.addProperty("up_votes", up);
        comment.addProperty("down_votes", down);
        comment.addProperty("net_votes", up - down);
    }

    private int count(String collection) {
        List<JsonObject> records = backend.collections.get(collection);
        return records == null ? 0 : records.size();
    }

    private static long seconds(JsonObject item, String key) {
        try {
            return OffsetDateTime.parse(item.get(key).getAsString()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
