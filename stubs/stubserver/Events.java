// Stand-in for the app's backend: the sub-organisations (events) of a container organisation, written from
// app/feature/OrganisationRepository.fetchSubOrganisation, app/feature/OrganisationFeature and the my-events /
// join-event / events-listing screens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The seed's "sub_organisations": organisations (io.aida.plato.models.Organisation JSON: id, domain_id, name,
 * app_type, is_demo, store_config{icon_url, image_url, short_description, start_time}, features, ...) plus a
 * join "code" and the ids of the accounts that joined ("members", kept by the server, not sent).
 * Under the container: GET sub_organisations (the asking user's events), GET sub_organisations/upcoming (events whose
 * store_config.start_time is still ahead, soonest first), GET sub_organisations/{code} (the event with that code;
 * a logged-in asker joins it). A sub-organisation's own URLs ({base}/platforms/{p}/domains/{d}/organisations/{id})
 * answer its JSON; its users are the platform's accounts.
 */
final class Events {
    private final Map<String, JsonObject> byId = new LinkedHashMap<>();
    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    Events(JsonObject seed) {
        if (!seed.has("sub_organisations")) return;
        for (JsonElement e : seed.getAsJsonArray("sub_organisations")) {
            JsonObject org = e.getAsJsonObject().deepCopy();
            Set<String> joined = new LinkedHashSet<>();
            JsonElement m = org.remove("members");
            if (m != null) for (JsonElement id : m.getAsJsonArray()) joined.add(id.getAsString());
            String id = org.get("id").getAsString();
            byId.put(id, org);
            members.put(id, joined);
        }
    }

    /** The sub-organisation with this id, or null. */
    JsonObject organisation(String id) {
        return byId.get(id);
    }

    /** The sub-organisations the user joined. */
    List<JsonObject> joinedBy(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : byId.entrySet()) if (members.get(e.getKey()).contains(userId)) out.add(e.getValue());
        return out;
    }

    /** The id of the event that sells this ticket type, or null. */
    String eventOfTicketType(String type) {
        for (Map.Entry<String, JsonObject> e : byId.entrySet()) {
            JsonElement types = e.getValue().get("ticket_types");
            if (types != null) for (JsonElement t : types.getAsJsonArray()) if (t.getAsJsonObject().get("id").getAsString().equals(type)) return e.getKey();
        }
        return null;
    }

    /** A captured ticket order registers its user in the event. */
    void register(String eventId, String userId) {
        members.get(eventId).add(userId);
    }

    /** GET sub_organisations[/upcoming|/{code}] under the container. */
    Response handle(Request req, List<String> path, Account user) {
        if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
        if (path.size() == 1) {
            if (user == null) return Response.errors(401, "Please log in");
            JsonArray mine = new JsonArray();
            for (Map.Entry<String, JsonObject> e : byId.entrySet()) {
                if (members.get(e.getKey()).contains(user.id)) mine.add(e.getValue());
            }
            return Response.json(200, mine);
        }
        if (path.size() != 2) return Response.errors(404, "Not found");
        if (path.get(1).equals("upcoming")) return Response.json(200, upcoming());
        for (Map.Entry<String, JsonObject> e : byId.entrySet()) {
            JsonElement code = e.getValue().get("code");
            if (code != null && code.getAsString().toUpperCase(Locale.ROOT).equals(path.get(1).toUpperCase(Locale.ROOT))) {
                if (user != null) members.get(e.getKey()).add(user.id);
                return Response.json(200, e.getValue());
            }
        }
        return Response.errors(404, "No event with this code");
    }

    private JsonArray upcoming() {
        OffsetDateTime now = OffsetDateTime.now();
        List<JsonObject> ahead = new ArrayList<>();
        for (JsonObject org : byId.values()) {
            OffsetDateTime start = startTime(org);
            if (start != null && start.isAfter(now)) ahead.add(org);
        }
        ahead.sort(Comparator.comparing(Events::startTime));
        JsonArray out = new JsonArray();
        for (JsonObject org : ahead) out.add(org);
        return out;
    }

    private static OffsetDateTime startTime(JsonObject org) {
        JsonObject store = org.has("store_config") ? org.getAsJsonObject("store_config") : null;
        if (store == null || !store.has("start_time")) return null;
        return OffsetDateTime.parse(store.get("start_time").getAsString());
    }
}
