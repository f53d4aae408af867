// Stand-in for the app's backend: votes and comments on session questions, written from
// app/feature/SessionUpVoteEndpoints, SessionDownVoteEndpoints, SessionEndpoints, io.aida.plato.models.Question and
// app/sessions/SessionQuestionCommentsFragment.
package stubserver;

import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * features/{f}/sessions/{s}/questions[/{q}[/up_vote|un_up_vote|down_vote|un_down_vote|comment|comments]]: the generic
 * store keeps the questions, votes and comments; here an up-vote takes back the user's down-vote and the other way
 * round, and every question and comment carries the keys the app reads (Question: session_identity, time, up_votes,
 * down_votes, net_votes, comments{count}; a comment, read as a Post: identity, time, updated_time, votes). A vote
 * answers the question, a new question the session's questions.
 */
final class SessionQuestions {
    private final Backend backend;

    SessionQuestions(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.size() >= 5 && path.get(0).equals("features") && path.get(2).equals("sessions") && path.get(4).equals("questions");
    }

    Response handle(Request req, List<String> path, Account user) {
        String questions = String.join("/", path.subList(0, 5));
        String verb = path.size() == 7 ? path.get(6) : "";
        boolean vote = req.method.equals("POST") && user != null
                && (verb.equals("up_vote") || verb.equals("un_up_vote") || verb.equals("down_vote") || verb.equals("un_down_vote"));
        if (vote && !verb.startsWith("un_")) {
            String other = questions + "/" + path.get(5) + (verb.equals("up_vote") ? "/down_votes" : "/up_votes");
            List<JsonObject> records = backend.collections.get(other);
            if (records != null) records.removeIf(r -> r.has("user_id") && r.get("user_id").getAsString().equals(user.id));
        }
        shape(questions, path.get(3));
        Response response = backend.generic(req, path, user);
        shape(questions, path.get(3));
        // A new question's POST answers the session's questions (PostQuestionCallback parses a list) as shaped now.
        if (path.size() == 5 && req.method.equals("POST") && response.status == 200) return Response.json(200, backend.list(questions, req, user, null));
        if (vote && response.status == 200) {
            for (JsonObject q : backend.collections.get(questions)) {
                if (q.get("id").getAsString().equals(path.get(5))) return Response.json(200, q);
            }
        }
        return response;
    }

    private void shape(String questions, String sessionId) {
        List<JsonObject> items = backend.collections.get(questions);
        if (items == null) return;
        for (JsonObject q : items) {
            String base = questions + "/" + q.get("id").getAsString();
            q.addProperty("session_identity", sessionId);
            votes(q, base);
            JsonObject comments = new JsonObject();
            comments.addProperty("count", count(base + "/comments"));
            q.add("comments", comments);
            List<JsonObject> list = backend.collections.get(base + "/comments");
            if (list == null) continue;
            for (JsonObject c : list) {
                c.addProperty("type", "Comment");
                c.addProperty("identity", c.get("id").getAsString());
                c.addProperty("updated_time", seconds(c, c.has("updated_at") ? "updated_at" : "created_at"));
                votes(c, base + "/comments/" + c.get("id").getAsString());
            }
        }
    }

    private void votes(JsonObject item, String base) {
        item.addProperty("time", seconds(item, "created_at"));
        int up = count(base + "/up_votes");
        int down = count(base + "/down_votes");
        item.addProperty("up_votes", up);
        item.addProperty("down_votes", down);
        item.addProperty("net_votes", up - down);
    }

    private int count(String collection) {
        List<JsonObject> records = backend.collections.get(collection);
        return records == null ? 0 : records.size();
    }

    private static long seconds(JsonObject item, String key) {
        try {
            return OffsetDateTime.parse(item.get(key).getAsString()).toEpochSecond();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
