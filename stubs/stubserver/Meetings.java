// Stand-in for the app's backend: meeting slots and slot requests, in the shapes the app reads
// (io.aida.plato.models.TimeOff for a slot, Appointment for a slot request; times as epoch seconds).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Slots are kept per owner in the collection users/{id}/slots, slot requests in slot_requests (status 0 pending,
 * 1 accepted, 2 cancelled). A slot is answered with its live request embedded ("requested" while pending, "accepted"
 * once accepted, then status 1).
 * - GET users/{id}/slots; POST users/{id}/slots {"_json":[{date,start_time,end_time}]} (the owner) answers the new
 *   slots; DELETE users/{id}/slots/{s} (the owner).
 * - POST users/{id}/slots/request_slot {date,start_time,end_time[,requestor_id]}: the session user asks user {id} for
 *   a meeting at that time; POST users/{id}/slots/{s}/slot_requests: asks for slot s.
 * - POST users/{id}/slots/{s}/slot_requests/{r}/accept (the one asked) and /cancel (either side).
 * - POST users/{id}/slots/{s}/slot_requests/invite_user {requestor_id[,location_id]}: the owner invites a user to s.
 * - GET users/{id}/slots/{s}/auth_token_for_vc: {"token"} for the meeting's two users.
 * - GET users/{id}/slot_requests: the requests between the session user and user {id}; GET slot_requests
 *   ?start_time&end_time (epoch seconds): the requests the session user made, starting in that range; GET slot_requests/{r}.
 */
final class Meetings {
    private final Backend backend;

    Meetings(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.get(0).equals("slot_requests")
                || path.size() >= 3 && path.get(0).equals("users") && (path.get(2).equals("slots") || path.get(2).equals("slot_requests"));
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String m = req.method;
        if (path.get(0).equals("slot_requests")) {
            if (path.size() == 2) {
                JsonObject r = request(path.get(1));
                return r == null ? Response.errors(404, "Not found") : Response.json(200, appointment(r));
            }
            Long from = number(req.query.get("start_time"));
            Long to = number(req.query.get("end_time"));
            JsonArray out = new JsonArray();
            for (JsonObject r : requests()) {
                if (!user.id.equals(str(r, "requestor_id"))) continue; // the requests to the user's slots come inside the slots
                long start = r.get("start").getAsLong();
                if (from != null && start < from || to != null && start > to) continue;
                out.add(appointment(r));
            }
            return Response.json(200, out);
        }
        String owner = path.get(1);
        if (backend.account(owner) == null) return Response.errors(404, "Not found");
        if (path.get(2).equals("slot_requests")) {
            JsonArray out = new JsonArray();
            for (JsonObject r : requests()) {
                boolean between = owner.equals(str(r, "user_id")) && user.id.equals(str(r, "requestor_id"))
                        || owner.equals(str(r, "requestor_id")) && user.id.equals(str(r, "user_id"));
                if (between) out.add(appointment(r));
            }
            return Response.json(200, out);
        }
        List<JsonObject> slots = backend.collections.computeIfAbsent("users/" + owner + "/slots", k -> new ArrayList<>());
        if (path.size() == 3) {
            if (m.equals("GET")) {
                JsonArray out = new JsonArray();
                for (JsonObject s : slots) out.add(slot(s));
                return Response.json(200, out);
            }
            if (!m.equals("POST")) return Response.errors(405, "Method not allowed");
            if (!user.id.equals(owner)) return Response.errors(403, "Not allowed");
            JsonArray made = new JsonArray();
            JsonElement ranges = req.body.has("_json") ? req.body.get("_json") : req.body.get("items");
            for (JsonElement e : ranges.getAsJsonArray()) {
                JsonObject range = e.getAsJsonObject();
                long start = epoch(str(range, "start_time"));
                long end = epoch(str(range, "end_time"));
                for (JsonObject s : slots) {
                    if (start < s.get("end").getAsLong() && s.get("start").getAsLong() < end) return Response.errors(409, "The slot overlaps another");
                }
                JsonObject s = new JsonObject();
                s.addProperty("id", backend.newId());
                s.addProperty("user_id", owner);
                s.addProperty("date", LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC).toLocalDate().toString());
                s.addProperty("start", start);
                s.addProperty("end", end);
                s.addProperty("status", 0);
                s.addProperty("title", "");
                slots.add(s);
                made.add(slot(s));
            }
            return Response.json(200, made);
        }
        if (path.size() == 4 && path.get(3).equals("request_slot") && m.equals("POST")) {
            JsonObject r = newRequest(owner, null, epoch(req.param("start_time")), epoch(req.param("end_time")),
                    req.param("requestor_id") != null ? req.param("requestor_id") : user.id);
            return Response.json(200, appointment(r));
        }
        JsonObject slot = null;
        for (JsonObject s : slots) if (str(s, "id").equals(path.get(3))) slot = s;
        if (slot == null) return Response.errors(404, "Not found");
        if (path.size() == 4) {
            if (!m.equals("DELETE")) return Response.json(200, slot(slot));
            if (!user.id.equals(owner)) return Response.errors(403, "Not allowed");
            slots.remove(slot);
            return Response.json(200, slot);
        }
        String what = path.get(4);
        if (what.equals("auth_token_for_vc")) {
            JsonObject token = new JsonObject();
            token.addProperty("token", "vc-" + owner + "-" + str(slot, "id") + "-" + user.id);
            return Response.json(200, token);
        }
        if (!what.equals("slot_requests") || !m.equals("POST")) return Response.errors(404, "Not found");
        if (path.size() == 5) {
            if (live(slot) != null) return Response.errors(409, "The slot is taken");
            return Response.json(200, appointment(newRequest(owner, slot, slot.get("start").getAsLong(), slot.get("end").getAsLong(), user.id)));
        }
        if (path.size() == 6 && path.get(5).equals("invite_user")) {
            if (!user.id.equals(owner)) return Response.errors(403, "Not allowed");
            if (backend.account(req.param("requestor_id")) == null) return Response.errors(400, "Unknown user");
            if (live(slot) != null) return Response.errors(409, "The slot is taken");
            JsonObject r = newRequest(owner, slot, slot.get("start").getAsLong(), slot.get("end").getAsLong(), req.param("requestor_id"));
            r.addProperty("invited", true); // the invited user is the one to accept
            if (req.param("location_id") != null) r.addProperty("location_id", req.param("location_id"));
            return Response.json(200, appointment(r));
        }
        JsonObject r = request(path.get(5));
        if (r == null || path.size() != 7) return Response.errors(404, "Not found");
        if (path.get(6).equals("accept")) {
            // The one asked accepts: the owner of a requested slot, the invited user of an invitation.
            String asked = r.has("invited") ? str(r, "requestor_id") : str(r, "user_id");
            if (!user.id.equals(asked) || r.get("status").getAsInt() != 0) return Response.errors(422, "The request can't be accepted");
            r.addProperty("status", 1);
            slot.addProperty("status", 1);
        } else if (path.get(6).equals("cancel")) {
            if (!user.id.equals(str(r, "user_id")) && !user.id.equals(str(r, "requestor_id"))) return Response.errors(403, "Not allowed");
            r.addProperty("status", 2);
            slot.addProperty("status", 0);
        } else {
            return Response.errors(404, "Not found");
        }
        return Response.json(200, appointment(r));
    }

    private List<JsonObject> requests() {
        return backend.collections.computeIfAbsent("slot_requests", k -> new ArrayList<>());
    }

    private JsonObject request(String id) {
        for (JsonObject r : requests()) if (str(r, "id").equals(id)) return r;
        return null;
    }

    private JsonObject newRequest(String owner, JsonObject slot, long start, long end, String requestorId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", backend.newId());
        r.addProperty("user_id", owner);
        r.addProperty("requestor_id", requestorId);
        if (slot != null) r.addProperty("slot_id", str(slot, "id"));
        r.addProperty("start", start);
        r.addProperty("end", end);
        r.addProperty("status", 0);
        requests().add(r);
        return r;
    }

    /** The slot's pending or accepted request, or null. */
    private JsonObject live(JsonObject slot) {
        for (JsonObject r : requests()) {
            if (str(slot, "id").equals(str(r, "slot_id")) && str(slot, "user_id").equals(str(r, "user_id")) && r.get("status").getAsInt() != 2) return r;
        }
        return null;
    }

    private JsonObject slot(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonObject r = live(s);
        if (r != null) o.add(r.get("status").getAsInt() == 1 ? "accepted" : "requested", appointment(r));
        return o;
    }

    /** An Appointment: the request with both users as User2. */
    private JsonObject appointment(JsonObject r) {
        JsonObject o = r.deepCopy();
        Account owner = backend.account(str(r, "user_id"));
        Account requestor = backend.account(str(r, "requestor_id"));
        if (owner != null) o.add("user", backend.userJson(owner, false));
        if (requestor != null) o.add("requestor", backend.userJson(requestor, false));
        return o;
    }

    /** Epoch seconds of a time the app sends: epoch seconds, or an ISO date-time (with or without offset). */
    private static long epoch(String text) {
        if (text == null) return 0;
        String t = text.trim();
        if (t.matches("\\d+")) return Long.parseLong(t);
        try {
            return OffsetDateTime.parse(t).toEpochSecond();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(t.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);
            } catch (RuntimeException e2) {
                return LocalDate.parse(t.substring(0, 10)).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
            }
        }
    }

    private static Long number(String s) {
        try {
            return s == null || s.isEmpty() ? null : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
