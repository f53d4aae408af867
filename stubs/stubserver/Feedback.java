// Stand-in for the app's backend: the 360-degree feedback of a Feedback feature (app/feature/FeedbackFeature), in
// the shapes io.aida.plato.models.FeedbackSummary, SelfEvaluation, SpeakerList (FeedbackScore) and EntryList read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * A cycle (features/{f}/feedback_cycles, generic store) names its topics ({id, title}); the responses given in it are kept
 * in features/{f}/feedback_cycles/{c}/feedback_responses: {seeker_id, provider_id, answers [{topic_id, question, answer,
 * score}]}, a self evaluation being the seeker's own. For the signed-in user as the seeker, scores are averages of the
 * answers' scores ("NA" without any): my_score of the others' answers, self_score of the own ones, overall_score of all.
 * <ul>
 * <li>GET feedback_seekers/current_status: the published cycles, the ratings over all of them (combined and per topic),
 * completed_self_evaluations (cycles the user evaluated themselves in), completed_feedback_requests (cycles the user
 * gave someone else feedback in).</li>
 * <li>GET feedback_cycles/{c}/current_status: the ratings in that cycle.</li>
 * <li>GET feedback_cycles/{c}/feedback_cycle_results/show_providers: who gave the user feedback in that cycle, each
 * {feedback_provider {id, user}, score}.</li>
 * <li>GET feedback_cycles/{c}/feedback_cycle_results/provider_responses?provider_id=: that provider's answers about the
 * user by topic {topic_id, topic_title, score, topic_answers [{question, answer}]}.</li>
 * </ul>
 */
final class Feedback {
    private final Backend backend;

    Feedback(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(Request req, List<String> path) {
        if (!req.method.equals("GET") || path.size() < 4 || !path.get(0).equals("features")) return false;
        String tail = String.join("/", path.subList(2, path.size()));
        return tail.equals("feedback_seekers/current_status")
                || path.size() == 5 && path.get(2).equals("feedback_cycles") && path.get(4).equals("current_status")
                || path.size() == 6 && path.get(2).equals("feedback_cycles") && path.get(4).equals("feedback_cycle_results");
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String cycles = "features/" + path.get(1) + "/feedback_cycles";
        if (path.get(2).equals("feedback_seekers")) {
            JsonArray published = backend.list(cycles, req, user, false);
            List<JsonObject> responses = new ArrayList<>();
            JsonArray selfDone = new JsonArray();
            JsonArray givenDone = new JsonArray();
            for (JsonElement c : published) {
                String id = c.getAsJsonObject().get("id").getAsString();
                boolean self = false;
                boolean given = false;
                for (JsonObject r : responses(cycles, id)) {
                    if (user.id.equals(str(r, "seeker_id"))) responses.add(r);
                    self |= user.id.equals(str(r, "seeker_id")) && user.id.equals(str(r, "provider_id"));
                    given |= !user.id.equals(str(r, "seeker_id")) && user.id.equals(str(r, "provider_id"));
                }
                if (self) selfDone.add(id);
                if (given) givenDone.add(id);
            }
            JsonObject status = new JsonObject();
            status.add("feedback_cycles", published);
            status.add("ratings", ratings(responses, topics(published), user));
            status.add("completed_self_evaluations", selfDone);
            status.add("completed_feedback_requests", givenDone);
            return Response.json(200, status);
        }
        JsonObject cycle = find(backend.list(cycles, req, user, null), path.get(3));
        if (cycle == null) return Response.errors(404, "Not found");
        JsonArray inCycle = new JsonArray();
        inCycle.add(cycle);
        List<JsonObject> aboutUser = new ArrayList<>();
        for (JsonObject r : responses(cycles, path.get(3))) if (user.id.equals(str(r, "seeker_id"))) aboutUser.add(r);
        if (path.get(4).equals("current_status")) return Response.json(200, ratings(aboutUser, topics(inCycle), user));
        if (path.get(5).equals("show_providers")) {
            JsonArray providers = new JsonArray();
            for (JsonObject r : aboutUser) {
                JsonObject provider = new JsonObject();
                provider.addProperty("id", str(r, "provider_id"));
                Account a = backend.account(str(r, "provider_id"));
                provider.add("user", a == null ? new JsonObject() : backend.userJson(a, false));
                JsonObject score = new JsonObject();
                score.add("feedback_provider", provider);
                score.addProperty("score", average(answers(r, null)));
                providers.add(score);
            }
            return Response.json(200, providers);
        }
        if (path.get(5).equals("provider_responses")) {
            JsonArray byTopic = new JsonArray();
            for (JsonObject r : aboutUser) {
                if (!str(r, "provider_id").equals(req.query.get("provider_id"))) continue;
                for (Map.Entry<String, String> topic : topics(inCycle).entrySet()) {
                    List<JsonObject> answers = answers(r, topic.getKey());
                    JsonArray pairs = new JsonArray();
                    for (JsonObject a : answers) {
                        JsonObject pair = new JsonObject();
                        pair.addProperty("question", str(a, "question"));
                        pair.addProperty("answer", str(a, "answer"));
                        pairs.add(pair);
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("topic_id", topic.getKey());
                    entry.addProperty("topic_title", topic.getValue());
                    entry.addProperty("score", average(answers));
                    entry.add("topic_answers", pairs);
                    byTopic.add(entry);
                }
            }
            return Response.json(200, byTopic);
        }
        return Response.errors(404, "Not found");
    }

    private List<JsonObject> responses(String cycles, String cycleId) {
        return backend.collections.getOrDefault(cycles + "/" + cycleId + "/feedback_responses", new ArrayList<>());
    }

    /** {combined {my_score, overall_score, self_score}, topics [{topic_id, topic_title, the three scores}]}. */
    private static JsonObject ratings(List<JsonObject> responses, Map<String, String> topics, Account user) {
        JsonObject ratings = scores(responses, null, user);
        JsonObject combined = ratings.deepCopy();
        ratings = new JsonObject();
        ratings.add("combined", combined);
        JsonArray perTopic = new JsonArray();
        for (Map.Entry<String, String> topic : topics.entrySet()) {
            JsonObject entry = scores(responses, topic.getKey(), user);
            entry.addProperty("topic_id", topic.getKey());
            entry.addProperty("topic_title", topic.getValue());
            perTopic.add(entry);
        }
        ratings.add("topics", perTopic);
        return ratings;
    }

    private static JsonObject scores(List<JsonObject> responses, String topicId, Account user) {
        List<JsonObject> mine = new ArrayList<>();
        List<JsonObject> self = new ArrayList<>();
        for (JsonObject r : responses) {
            (user.id.equals(str(r, "provider_id")) ? self : mine).addAll(answers(r, topicId));
        }
        List<JsonObject> all = new ArrayList<>(mine);
        all.addAll(self);
        JsonObject scores = new JsonObject();
        scores.addProperty("my_score", average(mine));
        scores.addProperty("overall_score", average(all));
        scores.addProperty("self_score", average(self));
        return scores;
    }

    /** The topics of the cycles, by id, in order. */
    private static Map<String, String> topics(JsonArray cycles) {
        Map<String, String> topics = new LinkedHashMap<>();
        for (JsonElement c : cycles) {
            if (!c.getAsJsonObject().has("topics")) continue;
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("topics")) {
                topics.put(str(t.getAsJsonObject(), "id"), str(t.getAsJsonObject(), "title"));
            }
        }
        return topics;
    }

    /** A response's answers, of one topic or (topicId null) all. */
    private static List<JsonObject> answers(JsonObject response, String topicId) {
        List<JsonObject> answers = new ArrayList<>();
        if (!response.has("answers")) return answers;
        for (JsonElement a : response.getAsJsonArray("answers")) {
            if (topicId == null || topicId.equals(str(a.getAsJsonObject(), "topic_id"))) answers.add(a.getAsJsonObject());
        }
        return answers;
    }

    private static String average(List<JsonObject> answers) {
        double sum = 0;
        int n = 0;
        for (JsonObject a : answers) {
            if (!a.has("score")) continue;
            sum += a.get("score").getAsDouble();
            n++;
        }
        return n == 0 ? "NA" : String.format(Locale.ROOT, "%.1f", sum / n);
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
