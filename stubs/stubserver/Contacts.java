// Stand-in for the app's backend: the contacts a user saves from scanned badges (io.aida.plato.models.UserNote:
// user, notes, tags, category) and the lead export.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Kept per feature in features/{f}/my_contacts, each note with the owner_id of the user who saved it.
 * - POST features/{f}/my_contacts (JSON UserNote): saves the session user's note on the contact (one per contact:
 *   saving again replaces it); GET features/{f}/my_contacts: the session user's notes.
 * - GET features/{f}/my_contacts/search?q=CODE: the user whose badge (the code of a ticket) or id is CODE; 404 else.
 * - GET features/{f}/my_contacts/export_leads: the session user's notes as CSV lines (name, email, company, category,
 *   notes), kept in features/{f}/my_contacts/exports; answers {count, csv}.
 */
final class Contacts {
    private final Backend backend;

    Contacts(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.size() >= 3 && path.get(0).equals("features") && path.get(2).equals("my_contacts")
                && (path.size() == 3 || path.size() == 4 && (path.get(3).equals("search") || path.get(3).equals("export_leads")));
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String collection = "features/" + path.get(1) + "/my_contacts";
        List<JsonObject> notes = backend.collections.computeIfAbsent(collection, k -> new ArrayList<>());
        if (path.size() == 4 && path.get(3).equals("search")) {
            String code = req.param("q");
            for (Account a : backend.accounts()) {
                if (a.id.equals(code) || hasTicket(a, code)) return Response.json(200, backend.userJson(a, false));
            }
            return Response.errors(404, "No attendee has this badge");
        }
        if (path.size() == 4) {
            StringBuilder csv = new StringBuilder("name,email,company,category,notes\n");
            int count = 0;
            for (JsonObject n : notes) {
                if (!user.id.equals(str(n, "owner_id"))) continue;
                JsonObject u = n.getAsJsonObject("user");
                csv.append(String.join(",", (str(u, "first_name") + " " + str(u, "last_name")).trim(), str(u, "email"),
                        str(u, "company"), str(n, "category"), str(n, "notes").replace(',', ' '))).append('\n');
                count++;
            }
            JsonObject export = new JsonObject();
            export.addProperty("user_id", user.id);
            export.addProperty("count", count);
            export.addProperty("csv", csv.toString());
            export.addProperty("created_at", Backend.time(Instant.now()));
            backend.collections.computeIfAbsent(collection + "/exports", k -> new ArrayList<>()).add(export);
            return Response.json(200, export);
        }
        if (req.method.equals("POST")) {
            JsonObject note = req.body.deepCopy();
            JsonObject contact = note.has("user") && note.get("user").isJsonObject() ? note.getAsJsonObject("user") : null;
            if (contact == null || str(contact, "id").isEmpty()) return Response.errors(422, "The contact has no user");
            notes.removeIf(n -> user.id.equals(str(n, "owner_id")) && str(n.getAsJsonObject("user"), "id").equals(str(contact, "id")));
            note.remove("device_id");
            note.addProperty("id", backend.newId());
            note.addProperty("owner_id", user.id);
            note.addProperty("created_at", Backend.time(Instant.now()));
            notes.add(0, note);
            return Response.json(200, note);
        }
        JsonArray out = new JsonArray();
        for (JsonObject n : notes) if (user.id.equals(str(n, "owner_id"))) out.add(n);
        return Response.json(200, out);
    }

    private static boolean hasTicket(Account a, String code) {
        JsonElement tickets = a.profile.get("tickets");
        if (code == null || tickets == null || !tickets.isJsonArray()) return false;
        for (JsonElement t : tickets.getAsJsonArray()) {
            if (t.isJsonObject() && code.equals(str(t.getAsJsonObject(), "code"))) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
