// Stand-in for the app's backend (P22): the organisers (authors) of the ticketing screens and their organisations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * {base}/authors/auth.json (POST email, password): the organiser's account (Account: id, names, email,
 * authentication_token), a new token each time; a wrong email or password is a 401. {base}/authors/{id}/organisations.json
 * (GET, with the organiser's Token token="AA:{id}:{token}"): the organisations of the seed's "authors" entry
 * (organisation_ids), each as the organisation's JSON.
 */
final class Ticketing {
    private static final Pattern AUTHOR = Pattern.compile("AA:([^:\"]+):([^\"]+)");
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Function<String, JsonObject> organisations;

    Ticketing(JsonObject seed, Function<String, JsonObject> organisations) {
        this.organisations = organisations;
        if (seed.has("authors")) {
            for (JsonElement e : seed.getAsJsonArray("authors")) authors.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    static boolean handles(String path) {
        return path.startsWith("/authors/");
    }

    Response handle(Request req) {
        String rest = req.path.substring("/authors/".length());
        if (rest.endsWith(".json")) rest = rest.substring(0, rest.length() - 5);
        if (rest.equals("auth")) {
            if (!req.method.equals("POST")) return Response.errors(405, "Method not allowed");
            for (JsonObject a : authors.values()) {
                if (a.get("email").getAsString().equalsIgnoreCase(String.valueOf(req.param("email")).trim())
                        && a.get("password").getAsString().equals(req.param("password"))) {
                    String id = a.get("id").getAsString();
                    tokens.put(id, UUID.randomUUID().toString());
                    JsonObject account = a.deepCopy();
                    account.remove("password");
                    account.remove("organisation_ids");
                    account.addProperty("authentication_token", tokens.get(id));
                    return Response.json(200, account);
                }
            }
            return Response.errors(401, "Invalid email or password");
        }
        String[] parts = rest.split("/");
        if (parts.length == 2 && parts[1].equals("organisations") && req.method.equals("GET")) {
            if (!parts[0].equals(author(req))) return Response.errors(401, "Please log in");
            JsonArray out = new JsonArray();
            for (JsonElement id : authors.get(parts[0]).getAsJsonArray("organisation_ids")) {
                JsonObject org = organisations.apply(id.getAsString());
                if (org != null) out.add(org);
            }
            return Response.json(200, out);
        }
        return Response.errors(404, "Not found");
    }

    /** The organiser whose token the request carries, or null. */
    String author(Request req) {
        if (req.authorization == null) return null;
        Matcher m = AUTHOR.matcher(req.authorization);
        return m.find() && m.group(2).equals(tokens.get(m.group(1))) ? m.group(1) : null;
    }
}
