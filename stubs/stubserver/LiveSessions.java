// Stand-in for the app's backend: live sessions, written from app/feature/UserService.fetchLiveSessions
// (users/my_live_sessions), app/lannelix/live (CurrentLiveFragment, SessionAgendaCallback) and the live stream's calls
// of app/feature/SessionsService (token_for_stream, raise_hand, lower_hand).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * GET users/my_live_sessions: for each event (sub-organisation) the user joined, the sessions of its Agenda features
 * whose stream_status is 1 (streaming), each as io.aida.plato.models.Organization: {org_code, org_id, session}.
 */
final class LiveSessions {
    private final Backend backend;

    LiveSessions(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.size() == 2 && path.get(0).equals("users") && path.get(1).equals("my_live_sessions")
                || path.size() == 5 && path.get(0).equals("features") && path.get(2).equals("sessions") && path.get(4).equals("token_for_stream")
                || path.size() == 7 && path.get(0).equals("features") && path.get(2).equals("sessions") && path.get(4).equals("session_live_users")
                && (path.get(6).equals("raise_hand") || path.get(6).equals("lower_hand"));
    }

    Response handle(Request req, List<String> path, Account user, Events events) {
        if (path.size() == 5) return streamToken(req, path, user);
        if (path.size() == 7) return hand(req, path, user);
        if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
        if (user == null) return Response.errors(401, "Please log in");
        JsonArray out = new JsonArray();
        for (JsonObject org : events.joinedBy(user.id)) {
            String orgId = org.get("id").getAsString();
            if (!org.has("features")) continue;
            for (JsonElement f : org.getAsJsonArray("features")) {
                JsonObject feature = f.getAsJsonObject();
                if (!feature.has("feature_type") || !feature.get("feature_type").getAsString().equals("Agenda")) continue;
                List<JsonObject> sessions = backend.collections.get("organisations/" + orgId + "/features/" + feature.get("id").getAsString() + "/sessions");
                if (sessions == null) continue;
                for (JsonObject session : sessions) {
                    if (!session.has("stream_status") || session.get("stream_status").getAsInt() != 1) continue;
                    JsonObject live = new JsonObject();
                    live.addProperty("org_code", org.get("code").getAsString());
                    live.addProperty("org_id", orgId);
                    live.add("session", session);
                    out.add(live);
                }
            }
        }
        return Response.json(200, out);
    }

    /** The session of features/{f}/sessions/{s}, or null. */
    private JsonObject session(List<String> path) {
        List<JsonObject> sessions = backend.collections.get("features/" + path.get(1) + "/sessions");
        if (sessions == null) return null;
        for (JsonObject session : sessions) if (session.get("id").getAsString().equals(path.get(3))) return session;
        return null;
    }

    /**
     * GET features/{f}/sessions/{s}/token_for_stream: the signed-in user's token for the channel of a live-stream session
     * (stream_source 1), as app.livestream.AgoraToken reads it: vuid, the account the user joins the channel with (the
     * user's id), and token, an HMAC-SHA256 of the channel and that account under the server's secret.
     */
    private Response streamToken(Request req, List<String> path, Account user) {
        if (!req.method.equals("GET")) return Response.errors(405, "Method not allowed");
        if (user == null) return Response.errors(401, "Please log in");
        JsonObject session = session(path);
        if (session == null) return Response.errors(404, "Not found");
        if (!session.has("stream_source") || session.get("stream_source").getAsInt() != 1) return Response.errors(422, "This session is not streamed live");
        JsonObject answer = new JsonObject();
        answer.addProperty("vuid", user.id);
        answer.addProperty("token", sign(path.get(3) + ":" + user.id));
        return Response.json(200, answer);
    }

    /**
     * POST features/{f}/sessions/{s}/session_live_users/{u}/raise_hand|lower_hand: the signed-in user u raises or lowers
     * their hand in the session. The live user is kept in .../session_live_users ({id, user_id, raise_hand}: 1 raised,
     * 0 lowered) and answered.
     */
    private Response hand(Request req, List<String> path, Account user) {
        if (!req.method.equals("POST")) return Response.errors(405, "Method not allowed");
        if (user == null) return Response.errors(401, "Please log in");
        if (!user.id.equals(path.get(5))) return Response.errors(403, "Not allowed");
        if (session(path) == null) return Response.errors(404, "Not found");
        List<JsonObject> liveUsers = backend.collections.computeIfAbsent(String.join("/", path.subList(0, 5)), k -> new java.util.ArrayList<>());
        JsonObject liveUser = null;
        for (JsonObject u : liveUsers) if (u.get("id").getAsString().equals(user.id)) liveUser = u;
        if (liveUser == null) {
            liveUser = new JsonObject();
            liveUser.addProperty("id", user.id);
            liveUser.addProperty("user_id", user.id);
            liveUsers.add(liveUser);
        }
        liveUser.addProperty("raise_hand", path.get(6).equals("raise_hand") ? 1 : 0);
        return Response.json(200, liveUser);
    }

    private static String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("stand-in-stream-secret".getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
