// Stand-in for the app's backend: the organisers (authors) of the ticketing screens, their organisations, and
// the organisations' tickets and check-in logs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 *
 * <p>An organisation's tickets and check-in logs ({base}/platforms/{p}/domains/{d}/organisations/{o}/..., for an
 * organiser of that organisation; anyone else gets a 401): GET tickets/published.json?after=T the tickets changed after
 * T (all for an empty T), newest first, each with its "time"; POST tickets (JSON: ticket_type_id, the guest's fields)
 * a new ticket with a new code (a 422 for a ticket type the organisation does not have); GET and PUT tickets/{id} one
 * ticket, the PUT taking the changed fields; GET ticket_logs.json?after=M&device_id=D the check-ins of other devices
 * than D after marker M, newest first; POST tickets/bulk_checkin.json {"logs":[...]} keeps a device's check-ins, each
 * with a new "marker". A ticket's user is the seed's user its user_id names (its name and profile), else a guest of
 * its own ("guest-" and the ticket's id). The seed's "ticketing" gives the tickets and logs.
 */
final class Ticketing {
    private static final Pattern AUTHOR = Pattern.compile("AA:([^:\"]+):([^\"]+)");
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Function<String, JsonObject> organisations;
    /** By organisation id: its tickets (by ticket id) and its check-in logs. */
    private final Map<String, Map<String, JsonObject>> tickets = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> logs = new LinkedHashMap<>();
    /** The tickets' "time" and the logs' "marker": one clock, a step for each change. */
    private double clock = 1000;
    private int nextCode = 1;

    private static final Set<String> TICKET_KEYS = new HashSet<>(Arrays.asList("first_name", "last_name", "email", "phone", "external_id"));
    private static final Set<String> USER_KEYS = new HashSet<>(Arrays.asList("company", "designation"));

    Ticketing(JsonObject seed, Function<String, JsonObject> organisations) {
        this.organisations = organisations;
        if (seed.has("authors")) {
            for (JsonElement e : seed.getAsJsonArray("authors")) authors.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        Map<String, JsonObject> users = new LinkedHashMap<>();
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) users.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        JsonObject seeded = seed.has("ticketing") ? seed.getAsJsonObject("ticketing") : new JsonObject();
        if (seeded.has("tickets")) {
            for (JsonElement e : seeded.getAsJsonArray("tickets")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                String organisationId = t.remove("organisation_id").getAsString();
                JsonObject user = new JsonObject();
                JsonElement userId = t.remove("user_id");
                if (userId != null && users.containsKey(userId.getAsString())) {
                    JsonObject profile = users.get(userId.getAsString());
                    user.addProperty("id", userId.getAsString());
                    for (String key : Arrays.asList("first_name", "last_name", "email", "phone", "company", "designation", "photo_url", "additional_fields")) {
                        if (profile.has(key)) user.add(key, profile.get(key));
                        if (TICKET_KEYS.contains(key) && profile.has(key) && !t.has(key)) t.add(key, profile.get(key));
                    }
                }
                if (!user.has("id")) user.addProperty("id", "guest-" + t.get("id").getAsString());
                t.add("user", user);
                String type = t.has("ticket_type_id") ? t.remove("ticket_type_id").getAsString() : "";
                t.add("ticket_type", ticketType(organisationId, type));
                tickets.computeIfAbsent(organisationId, k -> new LinkedHashMap<>()).put(t.get("id").getAsString(), stamped(t));
            }
        }
        if (seeded.has("ticket_logs")) {
            for (JsonElement e : seeded.getAsJsonArray("ticket_logs")) {
                JsonObject log = e.getAsJsonObject().deepCopy();
                keepLog(log.get("organisation_id").getAsString(), log);
            }
        }
    }

    static boolean handlesTickets(List<String> path) {
        return !path.isEmpty() && (path.get(0).equals("tickets") || path.size() == 1 && path.get(0).equals("ticket_logs"));
    }

    /** The organisation's tickets and logs (path below organisations/{id}/, without .json), for its organisers. */
    Response tickets(Request req, String organisationId, List<String> path) {
        String author = author(req);
        if (author == null || !organises(author, organisationId)) return Response.errors(401, "Please log in");
        Map<String, JsonObject> mine = tickets.computeIfAbsent(organisationId, k -> new LinkedHashMap<>());
        if (path.get(0).equals("ticket_logs") && req.method.equals("GET")) {
            double after = marker(req.query.get("after"));
            String device = req.query.get("device_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject log : logs.getOrDefault(organisationId, new ArrayList<>())) {
                String from = log.has("device_id") ? log.get("device_id").getAsString() : "";
                if (log.get("marker").getAsDouble() > after && !from.equals(device)) out.add(log);
            }
            return Response.json(200, newestFirst(out, "marker"));
        }
        if (path.size() == 1 && req.method.equals("POST")) {
            String type = req.param("ticket_type_id");
            JsonObject ticketType = ticketType(organisationId, type == null ? "" : type);
            if (!ticketType.has("id")) return Response.errors(422, "Unknown ticket type");
            JsonObject t = new JsonObject();
            t.addProperty("id", UUID.randomUUID().toString());
            t.addProperty("code", String.format("TM-%s-%04d", organisationId, nextCode++));
            JsonObject guest = new JsonObject();
            guest.addProperty("id", "guest-" + t.get("id").getAsString());
            t.add("user", guest);
            t.add("ticket_type", ticketType);
            t.addProperty("adults", 0);
            t.addProperty("kids", 0);
            fill(t, req.body);
            mine.put(t.get("id").getAsString(), stamped(t));
            return Response.json(200, t);
        }
        if (path.size() == 2 && path.get(1).equals("published") && req.method.equals("GET")) {
            double after = marker(req.query.get("after"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : mine.values()) if (t.get("time").getAsDouble() > after) out.add(t);
            return Response.json(200, newestFirst(out, "time"));
        }
        if (path.size() == 2 && path.get(1).equals("bulk_checkin") && req.method.equals("POST")) {
            JsonArray kept = new JsonArray();
            if (req.body.has("logs")) {
                for (JsonElement e : req.body.getAsJsonArray("logs")) {
                    JsonObject log = e.getAsJsonObject().deepCopy();
                    log.remove("database_id");
                    if (!log.has("ticket_id") || !mine.containsKey(log.get("ticket_id").getAsString())) return Response.errors(422, "Unknown ticket");
                    kept.add(keepLog(organisationId, log));
                }
            }
            return Response.json(200, kept);
        }
        if (path.size() == 2) {
            JsonObject t = mine.get(path.get(1));
            if (t == null) return Response.errors(404, "Not found");
            if (req.method.equals("GET")) return Response.json(200, t);
            if (req.method.equals("PUT")) {
                String type = req.param("ticket_type_id");
                if (type != null && !type.equals(t.getAsJsonObject("ticket_type").has("id") ? t.getAsJsonObject("ticket_type").get("id").getAsString() : null)) {
                    JsonObject ticketType = ticketType(organisationId, type);
                    if (!ticketType.has("id")) return Response.errors(422, "Unknown ticket type");
                    t.add("ticket_type", ticketType);
                }
                fill(t, req.body);
                return Response.json(200, stamped(t));
            }
        }
        return Response.errors(404, "Not found");
    }

    private boolean organises(String author, String organisationId) {
        for (JsonElement id : authors.get(author).getAsJsonArray("organisation_ids")) {
            if (id.getAsString().equals(organisationId)) return true;
        }
        return false;
    }

    /** The organisation's ticket type with that id ({id, name}), or {} when it has none. */
    private JsonObject ticketType(String organisationId, String id) {
        JsonObject organisation = organisations.apply(organisationId);
        if (organisation != null && organisation.has("ticket_types")) {
            for (JsonElement e : organisation.getAsJsonArray("ticket_types")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().deepCopy();
            }
        }
        return new JsonObject();
    }

    /** The form's fields: the guest's own on the ticket, company and designation on its user, the rest as the user's additional fields. */
    private static void fill(JsonObject ticket, JsonObject fields) {
        JsonObject user = ticket.getAsJsonObject("user");
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            String key = f.getKey();
            if (key.equals("id") || key.equals("code") || key.equals("ticket_type_id")) continue;
            if (TICKET_KEYS.contains(key)) ticket.add(key, f.getValue());
            else if (USER_KEYS.contains(key)) user.add(key, f.getValue());
            else {
                if (!user.has("additional_fields")) user.add("additional_fields", new JsonObject());
                user.getAsJsonObject("additional_fields").add(key, f.getValue());
            }
        }
    }

    private JsonObject stamped(JsonObject ticket) {
        ticket.addProperty("time", clock += 1);
        return ticket;
    }

    private JsonObject keepLog(String organisationId, JsonObject log) {
        log.addProperty("id", UUID.randomUUID().toString());
        log.addProperty("organisation_id", organisationId);
        log.addProperty("marker", clock += 1);
        logs.computeIfAbsent(organisationId, k -> new ArrayList<>()).add(log);
        return log;
    }

    /** A list's "after": a number, or nothing (everything). */
    private static double marker(String after) {
        try {
            return after == null || after.isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(after);
        } catch (NumberFormatException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    private static JsonArray newestFirst(List<JsonObject> items, String key) {
        items.sort(Comparator.comparingDouble((JsonObject o) -> o.get(key).getAsDouble()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o);
        return out;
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
