// Stand-in for the app's backend: the chat endpoints (conversations, connect_messages, mute, conversation_users)
// and the connect groups' user lists, written from app/feature/ConversationRepository (+ its callbacks),
// app/feature/ConnectGroupUsersRepository and io/aida/plato/activities/chats.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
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
 * Conversations between accounts: a conversation has members (account ids), a title, is_group, and its
 * messages; each member has their own mute flag. The JSON the app reads (io.aida.plato.models.Conversation):
 * id, title, is_group, is_muted (for the asking user), users (User2 of the members), last_message,
 * created_at/updated_at. Messages (ConnectMessage): id, text, time (unix seconds), user_id, user.
 */
final class People {
    static final class Chat {
        final String id;
        String title = "";
        boolean group;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
        final List<JsonObject> messages = new ArrayList<>(); // newest first
        long createdAt;
        long updatedAt;

        Chat(String id) {
            this.id = id;
        }
    }

    private final Backend backend;
    /** The accounts in one page of a connect group's users (page=). */
    private static final int PAGE_SIZE = 20;
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private long lastSecond;

    People(Backend backend) {
        this.backend = backend;
    }

    /** Unix seconds, strictly increasing, so that messages keep their order and before/after cursors work. */
    private long now() {
        long s = Instant.now().getEpochSecond();
        lastSecond = Math.max(s, lastSecond + 1);
        return lastSecond;
    }

    private JsonObject json(Chat c, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("is_group", c.group);
        o.addProperty("is_muted", viewer != null && c.muted.contains(viewer.id));
        JsonArray users = new JsonArray();
        for (String id : c.members) {
            Account a = backend.account(id);
            if (a != null) users.add(backend.userJson(a, false));
        }
        o.add("users", users);
        if (!c.messages.isEmpty()) o.add("last_message", c.messages.get(0));
        o.addProperty("created_at", Backend.time(Instant.ofEpochSecond(c.createdAt)));
        o.addProperty("updated_at", Backend.time(Instant.ofEpochSecond(c.updatedAt)));
        return o;
    }

    private Chat create(Account owner, List<String> others, boolean group, String title) {
        Chat c = new Chat(backend.newId());
        c.group = group;
        c.title = title == null ? "" : title.trim();
        c.members.add(owner.id);
        c.members.addAll(others);
        c.createdAt = c.updatedAt = now();
        chats.put(c.id, c);
        return c;
    }

    /** Comma-separated account ids that name existing accounts. */
    private List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv == null) return out;
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty() && backend.account(s.trim()) != null && !out.contains(s.trim())) out.add(s.trim());
        }
        return out;
    }

    /** conversations[/...]: every call needs a logged-in user, and a conversation is only seen by its members. */
    Response conversations(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String method = req.method;
        if (path.size() == 1) {
            if (method.equals("GET")) {
                List<Chat> mine = new ArrayList<>();
                for (Chat c : chats.values()) if (c.members.contains(user.id)) mine.add(c);
                mine.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
                JsonArray out = new JsonArray();
                for (Chat c : mine) out.add(json(c, user));
                return Response.json(200, out);
            }
            if (method.equals("POST")) {
                List<String> others = ids(req.param("user_ids"));
                others.remove(user.id);
                if (others.isEmpty()) return Response.errors(422, "Choose at least one participant");
                boolean group = "true".equals(req.param("is_group")) || others.size() > 1;
                if (group && (req.param("title") == null || req.param("title").trim().isEmpty())) {
                    return Response.errors(422, "Title can't be blank");
                }
                return Response.json(200, json(create(user, others, group, req.param("title")), user));
            }
            return Response.errors(405, "Method not allowed");
        }
        if (path.size() == 2 && path.get(1).equals("users") && method.equals("GET")) {
            // The people the user can chat with: every confirmed account (the app leaves the user out itself).
            JsonArray out = new JsonArray();
            for (Account a : backend.accounts()) if (a.confirmed) out.add(backend.userJson(a, false));
            return Response.json(200, out);
        }
        String id = path.get(1);
        Chat chat = chats.get(id);
        if (path.size() == 2 && method.equals("GET") && (chat == null || !chat.members.contains(user.id))) {
            // conversations/{user id}: the one-to-one conversation with that user, made on first use.
            Account other = backend.account(id);
            if (other == null || other == user) return Response.errors(404, "Not found");
            for (Chat c : chats.values()) {
                if (!c.group && c.members.size() == 2 && c.members.contains(user.id) && c.members.contains(other.id)) {
                    return Response.json(200, json(c, user));
                }
            }
            List<String> others = new ArrayList<>();
            others.add(other.id);
            return Response.json(200, json(create(user, others, false, null), user));
        }
        if (chat == null || !chat.members.contains(user.id)) return Response.errors(404, "Not found");
        if (path.size() == 2) {
            switch (method) {
                case "GET":
                    return Response.json(200, json(chat, user));
                case "PUT":
                case "PATCH": {
                    String title = req.param("title");
                    if (!chat.group) return Response.errors(422, "Only groups have a title");
                    if (title == null || title.trim().isEmpty()) return Response.errors(422, "Title can't be blank");
                    chat.title = title.trim();
                    chat.updatedAt = now();
                    return Response.json(200, json(chat, user));
                }
                case "DELETE": // leave
                    chat.members.remove(user.id);
                    chat.muted.remove(user.id);
                    if (chat.members.isEmpty()) chats.remove(chat.id);
                    return Response.json(200, json(chat, user));
                default:
                    return Response.errors(405, "Method not allowed");
            }
        }
        String sub = path.get(2);
        if (sub.equals("connect_messages") && path.size() == 3) {
            if (method.equals("GET")) return Response.json(200, messages(chat, req));
            if (method.equals("POST")) {
                String text = req.param("text");
                if (text == null || text.trim().isEmpty()) return Response.errors(422, "Text can't be blank");
                JsonObject m = new JsonObject();
                m.addProperty("id", backend.newId());
                m.addProperty("text", text);
                long t = now();
                m.addProperty("time", t);
                m.addProperty("created_at", Backend.time(Instant.ofEpochSecond(t)));
                m.addProperty("conversation_id", chat.id);
                m.addProperty("user_id", user.id);
                m.add("user", backend.userJson(user, false));
                chat.messages.add(0, m);
                chat.updatedAt = t;
                return Response.json(200, m);
            }
            return Response.errors(405, "Method not allowed");
        }
        if (sub.equals("mute") && path.size() == 3 && (method.equals("POST") || method.equals("PUT"))) {
            if ("true".equals(req.param("is_muted"))) chat.muted.add(user.id);
            else chat.muted.remove(user.id);
            return Response.json(200, json(chat, user));
        }
        if (sub.equals("conversation_users")) {
            if (path.size() == 3 && method.equals("POST")) {
                if (!chat.group) return Response.errors(422, "Only groups take participants");
                List<String> added = ids(req.param("user_ids"));
                if (added.isEmpty()) return Response.errors(422, "Choose at least one participant");
                chat.members.addAll(added);
                chat.updatedAt = now();
                return Response.json(200, json(chat, user));
            }
            if (path.size() == 4 && method.equals("DELETE")) {
                String uid = path.get(3);
                if (!chat.members.contains(uid)) return Response.errors(404, "Not a participant");
                if (!chat.group && !uid.equals(user.id)) return Response.errors(422, "Only groups drop participants");
                chat.members.remove(uid);
                chat.muted.remove(uid);
                chat.updatedAt = now();
                return Response.json(200, json(chat, user));
            }
        }
        return Response.errors(404, "Not found");
    }

    /** Newest first; before/after are unix seconds (exclusive), count caps the page. */
    private JsonArray messages(Chat chat, Request req) {
        Long before = number(req.query.get("before"));
        Long after = number(req.query.get("after"));
        Long count = number(req.query.get("count"));
        JsonArray out = new JsonArray();
        for (JsonObject m : chat.messages) {
            long t = m.get("time").getAsLong();
            if (before != null && t >= before) continue;
            if (after != null && t <= after) continue;
            if (count != null && count > 0 && out.size() >= count) break;
            out.add(m);
        }
        return out;
    }

    /**
     * features/{f}/connect/{c}/connect_groups/{g}/users: the accounts in the group that the connect item's
     * connect_groups[{id: g, group: {id}}] names (an account is in a group when its "groups" hold that id);
     * a connect group with no group id lists every account. search= filters by name, company, designation; page=
     * (from 1) answers that page of PAGE_SIZE accounts (the lounge's attendees), without it all of them.
     */
    Response connectGroupUsers(Request req, List<String> path, List<JsonObject> connectItems) {
        if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
        JsonObject connectGroup = null;
        if (connectItems != null) {
            for (JsonObject item : connectItems) {
                String identity = item.has("identity") ? item.get("identity").getAsString() : item.get("id").getAsString();
                if (!identity.equals(path.get(3)) || !item.has("connect_groups")) continue;
                for (JsonElement g : item.getAsJsonArray("connect_groups")) {
                    if (g.getAsJsonObject().get("id").getAsString().equals(path.get(5))) connectGroup = g.getAsJsonObject();
                }
            }
        }
        if (connectGroup == null) return Response.errors(404, "Not found");
        String groupId = connectGroup.has("group") && connectGroup.getAsJsonObject("group").has("id")
                ? connectGroup.getAsJsonObject("group").get("id").getAsString() : "";
        String search = req.query.get("search");
        Long page = number(req.query.get("page"));
        int skip = page == null ? 0 : (int) Math.max(0, (page - 1) * PAGE_SIZE);
        JsonArray out = new JsonArray();
        for (Account a : backend.accounts()) {
            if (page != null && out.size() >= PAGE_SIZE) break;
            if (!a.confirmed) continue;
            if (!groupId.isEmpty() && !inGroup(a, groupId)) continue;
            JsonObject u = backend.userJson(a, false);
            if (search != null && !search.trim().isEmpty()) {
                String text = (str(u, "first_name") + " " + str(u, "last_name") + " " + str(u, "company") + " " + str(u, "designation")).toLowerCase(Locale.ROOT);
                if (!text.contains(search.trim().toLowerCase(Locale.ROOT))) continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            out.add(u);
        }
        return Response.json(200, out);
    }

    private static boolean inGroup(Account a, String groupId) {
        JsonElement groups = a.profile.get("groups");
        if (groups == null || !groups.isJsonArray()) return false;
        for (Iterator<JsonElement> it = groups.getAsJsonArray().iterator(); it.hasNext(); ) {
            JsonElement g = it.next();
            String id = g.isJsonObject() ? (g.getAsJsonObject().has("id") ? g.getAsJsonObject().get("id").getAsString() : "") : g.getAsString();
            if (id.equals(groupId)) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Long number(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
