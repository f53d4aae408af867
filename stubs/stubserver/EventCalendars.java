// Stand-in for the app's backend: an event's RSVPs, ratings and questions in the event calendar, written
// from app/agenda/filter/EventDetailFragment, app/feature/RsvpsFeed, EventRsvpFeature, EventRatingsFeed,
// EventQuestionsFeed and io.aida.plato.models.Event2 / Question.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * features/{f}/events/{e}/rsvps | event_ratings | event_questions (the event is an item of features/{f}/events):
 * - POST rsvps (status yes|no): the user's one RSVP to the event. A yes to a full event (its max_rsvps reached, -1 is no
 *   limit) is a 422; a yes past its category's max_rsvps (how many of the feature's events of that category one user
 *   may attend) is a 409. The event's event_rsvps (total, rsvps: [{user}]) follow the yes RSVPs. Answers the RSVP.
 * - GET rsvps: the yes RSVPs, each with its user.
 * - POST event_ratings (rating, feedback): the user's one rating of the event (a new one replaces it). Answers it.
 * - GET event_questions: the event's questions, newest first; POST (title) adds one and answers the list. Each carries
 *   its user and time (epoch seconds, as Question reads it).
 */
final class EventCalendars {
    private final Backend backend;

    EventCalendars(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.size() == 5 && path.get(0).equals("features") && path.get(2).equals("events")
                && (path.get(4).equals("rsvps") || path.get(4).equals("event_ratings") || path.get(4).equals("event_questions"));
    }

    Response handle(Request req, List<String> path, Account user) {
        String events = "features/" + path.get(1) + "/events";
        JsonObject event = find(backend.collections.get(events), path.get(3));
        if (event == null) return Response.errors(404, "Event not found");
        String collection = String.join("/", path);
        List<JsonObject> records = backend.collections.computeIfAbsent(collection, k -> new ArrayList<>());
        boolean post = req.method.equals("POST");
        if (post && user == null) return Response.errors(401, "Please log in");
        switch (path.get(4)) {
            case "rsvps":
                return post ? rsvp(req, events, event, records, user) : Response.json(200, yes(records));
            case "event_ratings": {
                if (!post) return Response.json(200, array(records));
                records.removeIf(r -> user.id.equals(str(r, "user_id")));
                return Response.json(200, record(req, records, user));
            }
            default: {
                if (post) {
                    if (str(req.body, "title").trim().isEmpty()) return Response.errors(422, "The question is empty");
                    record(req, records, user);
                }
                JsonArray out = new JsonArray();
                for (JsonObject q : records) {
                    q.addProperty("time", OffsetDateTime.parse(q.get("created_at").getAsString()).toEpochSecond());
                    Account author = backend.account(str(q, "user_id"));
                    if (author != null) q.add("user", backend.userJson(author, false));
                    out.add(q);
                }
                return Response.json(200, out);
            }
        }
    }

    private Response rsvp(Request req, String events, JsonObject event, List<JsonObject> records, Account user) {
        boolean attending = "yes".equals(str(req.body, "status"));
        JsonObject own = null;
        for (JsonObject r : records) if (user.id.equals(str(r, "user_id"))) own = r;
        boolean already = own != null && "yes".equals(str(own, "status"));
        if (attending && !already) {
            int max = number(event, "max_rsvps");
            if (max != -1 && yes(records).size() >= max) return Response.errors(422, "The event is full");
            JsonObject category = event.has("category") && event.get("category").isJsonObject() ? event.getAsJsonObject("category") : null;
            int categoryMax = category == null ? -1 : number(category, "max_rsvps");
            if (categoryMax != -1 && attendedInCategory(events, str(category, "id"), user) >= categoryMax) {
                return Response.errors(409, "You have reached the number of events of this category you may attend");
            }
        }
        records.removeIf(r -> user.id.equals(str(r, "user_id")));
        JsonObject record = new JsonObject();
        record.addProperty("id", backend.newId());
        record.addProperty("user_id", user.id);
        record.addProperty("event_id", str(event, "id"));
        record.addProperty("status", attending ? "yes" : "no");
        record.addProperty("created_at", Backend.time(Instant.now()));
        records.add(record);
        shape(event, records);
        return Response.json(200, record);
    }

    /** How many of the feature's events of the category the user attends. */
    private int attendedInCategory(String events, String categoryId, Account user) {
        int n = 0;
        for (JsonObject e : backend.collections.getOrDefault(events, new ArrayList<>())) {
            JsonObject category = e.has("category") && e.get("category").isJsonObject() ? e.getAsJsonObject("category") : null;
            if (category == null || !categoryId.equals(str(category, "id"))) continue;
            for (JsonObject r : backend.collections.getOrDefault(events + "/" + str(e, "id") + "/rsvps", new ArrayList<>())) {
                if (user.id.equals(str(r, "user_id")) && "yes".equals(str(r, "status"))) n++;
            }
        }
        return n;
    }

    /** Every event's event_rsvps from its RSVPs (the seed's among them). */
    void shapeAll() {
        for (Map.Entry<String, List<JsonObject>> c : new ArrayList<>(backend.collections.entrySet())) {
            String[] p = c.getKey().split("/");
            if (p.length != 5 || !p[0].equals("features") || !p[2].equals("events") || !p[4].equals("rsvps")) continue;
            JsonObject event = find(backend.collections.get("features/" + p[1] + "/events"), p[3]);
            if (event != null) shape(event, c.getValue());
        }
    }

    private void shape(JsonObject event, List<JsonObject> records) {
        JsonArray attending = yes(records);
        JsonObject rsvps = new JsonObject();
        rsvps.addProperty("total", attending.size());
        rsvps.add("rsvps", attending);
        event.add("event_rsvps", rsvps);
        event.addProperty("updated_at", Backend.time(Instant.now()));
    }

    /** The yes RSVPs, each with its user. */
    private JsonArray yes(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            if (!"yes".equals(str(r, "status"))) continue;
            Account a = backend.account(str(r, "user_id"));
            if (a != null) r.add("user", backend.userJson(a, false));
            out.add(r);
        }
        return out;
    }

    private JsonObject record(Request req, List<JsonObject> records, Account user) {
        JsonObject record = req.body.deepCopy();
        record.remove("device_id");
        record.addProperty("id", backend.newId());
        record.addProperty("user_id", user.id);
        record.addProperty("created_at", Backend.time(Instant.now()));
        records.add(0, record);
        return record;
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) out.add(r);
        return out;
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        if (items == null) return null;
        for (JsonObject item : items) if (id.equals(str(item, "id"))) return item;
        return null;
    }

    private static int number(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
