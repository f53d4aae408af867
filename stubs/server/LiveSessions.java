// Stand-in for the app's backend: live sessions (P07), written from app/feature/UserService.fetchLiveSessions
// (users/my_live_sessions) and app/lannelix/live (CurrentLiveFragment, SessionAgendaCallback).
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
        return path.size() == 2 && path.get(0).equals("users") && path.get(1).equals("my_live_sessions");
    }

    Response handle(Request req, List<String> path, Account user, Events events) {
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
}
