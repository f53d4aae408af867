// Stand-in for the app's backend (P20): a workforce job moved through its states by a job log (app/feature/JobLogsFeed).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Request;

/**
 * A job log carries the job as the app has it ("job") and the transition taken ("job_transition"). The transition must
 * start at the job's state; the job then takes the transition's to-state from the feature's jobs/configuration
 * (job_states) and the additional fields the log's job carries.
 */
final class Jobs {
    private Jobs() {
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
