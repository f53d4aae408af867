// Stand-in for the app's backend: the blogs of a Blogs feature, in the shape io.aida.plato.models.Blog reads
// (app/feature/BlogRepository, BlogEndpoints, BlogViewEndpoint).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * features/{f}/blogs[/...]: the generic store does the work (published lists, items, blogs/user_blog, like, unlike,
 * comment, view...); every answer about a blog (list, item, like/unlike/view) carries the keys Blog reads:
 * type "Blog", identity (= id), time (epoch seconds of created_at), content (the stored content, else description),
 * likes {count}, comments {count}, top_likers (users of the latest likes), creators (the writer's user, or the seed's).
 * A comment and a blog's comments (empty until the first) are answered as comments: type "Comment", identity, time.
 */
final class Blogs {
    private static final int TOP_LIKERS = 3;
    private final Backend backend;

    Blogs(Backend backend) {
        this.backend = backend;
    }

    /** True for features/{f}/blogs[/...]. */
    static boolean handles(List<String> path) {
        return path.size() >= 3 && path.get(0).equals("features") && path.get(2).equals("blogs");
    }

    Response handle(Request req, List<String> path, Account user) {
        String feature = path.get(1);
        String blogs = "features/" + feature + "/blogs";
        // blogs/user_blog is the app's create call: stored as a published blog of the feature.
        if (path.size() == 4 && path.get(3).equals("user_blog") && req.method.equals("POST")) {
            path = new java.util.ArrayList<>(path.subList(0, 3));
            path.add("crublish");
        }
        boolean comments = path.size() == 5 && path.get(4).equals("comments");
        // A blog nobody has commented on yet has an empty comment list.
        if (comments && req.method.equals("GET") && !backend.collections.containsKey(String.join("/", path))) {
            return Response.json(200, new com.google.gson.JsonArray());
        }
        Response response = backend.generic(req, path, user);
        List<JsonObject> stored = backend.collections.get(blogs);
        if (stored == null || response.status != 200) return response;
        for (JsonObject blog : stored) shape(blog, feature);
        JsonElement body = JsonParser.parseString(new String(response.bytes, StandardCharsets.UTF_8));
        if (body.isJsonArray()) {
            if (path.size() == 3 || path.size() == 4 && (path.get(3).equals("published") || path.get(3).equals("drafts"))) {
                for (JsonElement e : body.getAsJsonArray()) shape(e.getAsJsonObject(), feature);
                return Response.json(200, body);
            }
            // A blog's comments, in the shape io.aida.plato.models.Post (a Comment) reads.
            if (comments) {
                for (JsonElement e : body.getAsJsonArray()) shapeComment(e.getAsJsonObject());
                return Response.json(200, body);
            }
            return response;
        }
        // A comment is answered as the comment.
        if (path.size() == 5 && path.get(4).equals("comment") && body.isJsonObject()) {
            shapeComment(body.getAsJsonObject());
            return Response.json(200, body);
        }
        // An item or an action on an item (like, unlike, view): answer the blog as it is now.
        if (path.size() >= 4 && path.size() <= 5) {
            String id = path.get(3);
            for (JsonObject blog : stored) {
                if (blog.get("id").getAsString().equals(id)) return Response.json(200, blog);
            }
            if (body.isJsonObject() && body.getAsJsonObject().has("id")) {
                String created = body.getAsJsonObject().get("id").getAsString();
                for (JsonObject blog : stored) {
                    if (blog.get("id").getAsString().equals(created)) return Response.json(200, blog);
                }
            }
        }
        return response;
    }

    private void shape(JsonObject blog, String feature) {
        String id = blog.get("id").getAsString();
        blog.addProperty("type", "Blog");
        blog.addProperty("identity", id);
        blog.addProperty("time", seconds(blog, "created_at"));
        if (!blog.has("content") && blog.has("description")) blog.add("content", blog.get("description"));
        String base = "features/" + feature + "/blogs/" + id;
        JsonObject likes = new JsonObject();
        likes.addProperty("count", count(base + "/likes"));
        blog.add("likes", likes);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", count(base + "/comments"));
        blog.add("comments", comments);
        JsonArray topLikers = new JsonArray();
        List<JsonObject> likeRecords = backend.collections.get(base + "/likes");
        if (likeRecords != null) {
            for (JsonObject like : likeRecords) {
                if (topLikers.size() >= TOP_LIKERS) break;
                if (like.has("user") && like.get("user").isJsonObject()) topLikers.add(like.get("user"));
            }
        }
        blog.add("top_likers", topLikers);
        if (blog.has("user") && blog.get("user").isJsonObject()) {
            JsonArray creators = new JsonArray();
            creators.add(blog.get("user"));
            blog.add("creators", creators);
        }
    }

    private static void shapeComment(JsonObject comment) {
        comment.addProperty("type", "Comment");
        comment.addProperty("identity", comment.get("id").getAsString());
        comment.addProperty("time", seconds(comment, "created_at"));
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
