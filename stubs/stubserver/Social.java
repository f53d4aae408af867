// Stand-in for the app's backend: the social wall of a Social feature (app/feature/SocialRepository, TagsFeed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * features/{f}/social/published: the wall's published tweets and Instagram posts (features/{f}/social, each with source
 * "twitter" or "instagram", social_id, tag_id); features/{f}/social/drafts: the ones waiting for a moderator, whoever
 * posted them. A moderator publishes one with POST features/{f}/social/{s}/twitter_tags/{t}/tweets/{id}/publish (or
 * instagram_tags/{t}/instagram_posts/{id}/publish) and hides it again with DELETE of the same path without /publish;
 * both answer the item. The tags (features/{f}/social/tags: {"twitter": [...], "instagram": [...]}) are a stored object.
 */
final class Social {
    private final Backend backend;

    Social(Backend backend) {
        this.backend = backend;
    }

    /** True for features/{f}/social/drafts and the publish/hide paths of a tweet or Instagram post. */
    static boolean handles(List<String> path) {
        if (path.size() < 3 || !path.get(0).equals("features") || !path.get(2).equals("social")) return false;
        return path.size() == 4 && path.get(3).equals("drafts")
                || (path.size() == 8 || path.size() == 9) && (path.get(4).equals("twitter_tags") || path.get(4).equals("instagram_tags"));
    }

    Response handle(Request req, List<String> path, Account user) {
        String wall = "features/" + path.get(1) + "/social";
        if (path.size() == 4) {
            if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
            JsonArray pending = new JsonArray();
            for (JsonObject item : backend.collections.getOrDefault(wall, List.of())) {
                if (item.has("is_published") && !item.get("is_published").getAsBoolean()) pending.add(item);
            }
            return Response.json(200, pending);
        }
        if (user == null) return Response.errors(401, "Please log in");
        boolean publish = path.size() == 9 && path.get(8).equals("publish");
        if (publish ? !req.method.equals("POST") : !req.method.equals("DELETE")) return Response.errors(405, "Method not allowed");
        String id = path.get(7);
        for (JsonObject item : backend.collections.getOrDefault(wall, List.of())) {
            if (item.get("id").getAsString().equals(id) && item.get("social_id").getAsString().equals(path.get(3))
                    && item.get("tag_id").getAsString().equals(path.get(5))) {
                item.addProperty("is_published", publish);
                return Response.json(200, item);
            }
        }
        return Response.errors(404, "Not found");
    }
}
