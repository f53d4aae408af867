// Stand-in for the app's backend: ticket orders of the event registration form, written from
// app.feature.UserService.createTicketOrder / captureTicketOrder and event.registration.EventRegistrationFragment.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * POST ticket_orders {"order":{"tickets":[{email, ticket_type_id, ...fields}],"billing_info":{}}} keeps a pending
 * order (status 0) of the seed's ticket types and answers {"order": {id, status}, "token"}; POST
 * ticket_orders/{id}/capture with that token completes it (status 1) and answers the order with the user as a JSON
 * string ("user"), the fields of the ticket stored in the user's additional_fields; an event's ticket type registers the
 * user in that event. GET ticket_orders lists the user's orders.
 */
final class TicketOrders {
    private final Backend backend;
    private final JsonArray ticketTypes;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();

    TicketOrders(Backend backend, JsonArray ticketTypes) {
        this.backend = backend;
        this.ticketTypes = ticketTypes == null ? new JsonArray() : ticketTypes;
    }

    static boolean handles(List<String> path) {
        return !path.isEmpty() && path.get(0).equals("ticket_orders");
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        if (path.size() == 1 && req.method.equals("GET")) {
            JsonArray mine = new JsonArray();
            for (JsonObject o : orders.values()) if (o.get("user_id").getAsString().equals(user.id)) mine.add(o);
            return Response.json(200, mine);
        }
        if (!req.method.equals("POST")) return Response.errors(405, "Method not allowed");
        JsonObject order = req.body.has("order") && req.body.get("order").isJsonObject() ? req.body.getAsJsonObject("order") : null;
        JsonArray tickets = order != null && order.has("tickets") ? order.getAsJsonArray("tickets") : null;
        if (tickets == null || tickets.size() == 0) return Response.errors(422, "An order needs a ticket");
        if (path.size() == 1) {
            String type = tickets.get(0).getAsJsonObject().has("ticket_type_id") ? tickets.get(0).getAsJsonObject().get("ticket_type_id").getAsString() : "";
            if (!known(type)) return Response.errors(422, "Unknown ticket type");
            JsonObject stored = new JsonObject();
            stored.addProperty("id", UUID.randomUUID().toString());
            stored.addProperty("status", 0);
            stored.addProperty("user_id", user.id);
            stored.addProperty("ticket_type_id", type);
            stored.addProperty("token", UUID.randomUUID().toString());
            stored.add("tickets", tickets);
            orders.put(stored.get("id").getAsString(), stored);
            JsonObject answer = new JsonObject();
            answer.add("order", shown(stored));
            answer.addProperty("token", stored.get("token").getAsString());
            return Response.json(200, answer);
        }
        if (path.size() == 3 && path.get(2).equals("capture")) {
            JsonObject stored = orders.get(path.get(1));
            if (stored == null || !stored.get("user_id").getAsString().equals(user.id)) return Response.errors(404, "Not found");
            if (!stored.get("token").getAsString().equals(req.param("token"))) return Response.errors(422, "Wrong token");
            stored.addProperty("status", 1);
            JsonObject fields = user.profile.has("additional_fields") && user.profile.get("additional_fields").isJsonObject()
                    ? user.profile.getAsJsonObject("additional_fields") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : tickets.get(0).getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("email") && !e.getKey().equals("ticket_type_id")) fields.add(e.getKey(), e.getValue());
            }
            user.profile.add("additional_fields", fields);
            String event = backend.events.eventOfTicketType(stored.get("ticket_type_id").getAsString());
            if (event != null) backend.events.register(event, user.id);
            JsonObject answer = new JsonObject();
            answer.add("order", shown(stored));
            answer.addProperty("user", backend.userJson(user, true).toString());
            return Response.json(200, answer);
        }
        return Response.errors(404, "Not found");
    }

    private boolean known(String type) {
        for (JsonElement t : ticketTypes) {
            if (t.isJsonObject() && t.getAsJsonObject().has("id") && t.getAsJsonObject().get("id").getAsString().equals(type)) return true;
        }
        return backend.events.eventOfTicketType(type) != null;
    }

    private static JsonObject shown(JsonObject stored) {
        JsonObject o = new JsonObject();
        o.addProperty("id", stored.get("id").getAsString());
        o.addProperty("status", stored.get("status").getAsInt());
        o.addProperty("ticket_type_id", stored.get("ticket_type_id").getAsString());
        return o;
    }
}
