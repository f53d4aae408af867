// Stand-in for the app's backend: a workforce job moved through its states by a job log (app/feature/JobLogsFeed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * A feature's jobs/configuration answers is_worker for the signed-in user (one of its worker_ids). Without
 * service_provider=true, features/{f}/jobs/published is a customer's list: the jobs whose customer_id is the user's.
 * A job log carries the job as the app has it ("job") and the transition taken ("job_transition"). The transition must
 * start at the job's state; the job then takes the transition's to-state from the feature's jobs/configuration
 * (job_states) and the additional fields the log's job carries. A job the app posts to features/{f}/jobs is a
 * customer's request: its customer is the signed-in user, and it gets a job id, the customer's name, its state's id
 * and the day it was asked for (time). The organisation's workforce_stores are found by their code
 * (GET workforce_stores/{code}); POST features/{f}/jobs/validate_store (store_id) counts the feature's jobs at a known
 * store.
 */
final class Jobs {
    private Jobs() {
    }

    static JsonObject configuration(JsonObject config, Account user) {
        JsonObject answer = config.deepCopy();
        boolean worker = false;
        if (config.has("worker_ids")) for (JsonElement id : config.getAsJsonArray("worker_ids")) worker |= user != null && id.getAsString().equals(user.id);
        answer.addProperty("is_worker", worker);
        return answer;
    }

    static boolean customerList(List<String> path, Request req) {
        return path.size() == 4 && path.get(0).equals("features") && path.get(2).equals("jobs") && path.get(3).equals("published")
                && !"true".equals(req.query.get("service_provider"));
    }

    static JsonArray ofCustomer(JsonArray jobs, Account user) {
        JsonArray mine = new JsonArray();
        for (JsonElement job : jobs) {
            JsonElement customer = job.getAsJsonObject().get("customer_id");
            if (user != null && customer != null && customer.getAsString().equals(user.id)) mine.add(job);
        }
        return mine;
    }

    static boolean storeCall(List<String> path) {
        return path.size() == 2 && path.get(0).equals("workforce_stores")
                || path.size() == 4 && path.get(0).equals("features") && path.get(2).equals("jobs") && path.get(3).equals("validate_store");
    }

    static Response store(Backend backend, Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String code = path.size() == 2 ? path.get(1) : null;
        JsonObject found = null;
        for (JsonObject store : backend.collections.getOrDefault("workforce_stores", List.of())) {
            if (code != null ? store.get("code").getAsString().equals(code) : store.get("id").getAsString().equals(req.param("store_id"))) found = store;
        }
        if (found == null) return Response.errors(404, "Unknown store");
        if (code != null) return Response.json(200, found);
        int count = 0;
        for (JsonObject job : backend.collections.getOrDefault("features/" + path.get(1) + "/jobs", List.of())) {
            if (job.has("workforce_store_id") && job.get("workforce_store_id").getAsString().equals(found.get("id").getAsString())) count++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        return Response.json(200, answer);
    }

    static void requested(List<String> path, JsonObject job, Account user, int jobs) {
        if (path.size() != 3 || !path.get(0).equals("features") || !path.get(2).equals("jobs")) return;
        job.addProperty("customer_id", user.id);
        job.addProperty("job_id", "JOB-" + (1000 + jobs));
        // As the seed's jobs have them: the customer's name, the state's id (a worker's state tab lists by it), the day.
        job.addProperty("customer_name", user.field("first_name") + (user.field("last_name") == null ? "" : " " + user.field("last_name")));
        if (job.has("job_state")) job.addProperty("job_state_id", job.getAsJsonObject("job_state").get("id").getAsString());
        job.addProperty("time", job.get("created_at").getAsString().substring(0, 10));
    }

    static boolean transition(JsonObject job, Request req, JsonObject config) {
        JsonObject transition = JsonParser.parseString(req.param("job_transition")).getAsJsonObject();
        String from = job.has("job_state") ? job.getAsJsonObject("job_state").get("id").getAsString() : null;
        if (config == null || !transition.has("from_state_id") || !transition.get("from_state_id").getAsString().equals(from)) return false;
        for (JsonElement state : config.getAsJsonArray("job_states")) {
            if (!state.getAsJsonObject().get("id").getAsString().equals(transition.get("to_state_id").getAsString())) continue;
            job.add("job_state", state.deepCopy());
            job.addProperty("job_state_id", transition.get("to_state_id").getAsString());
            if (req.param("job") != null) {
                JsonObject sent = JsonParser.parseString(req.param("job")).getAsJsonObject();
                if (sent.has("additional_fields")) job.add("additional_fields", sent.get("additional_fields"));
            }
            return true;
        }
        return false;
    }
}
