// Stand-in for the app's backend: a workforce feature's targets and achievements per worker and period
// (app/feature/JobTargetsManager) and the workers' incentives (app/feature/WorkerIncentivesLoader).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The records of features/{f}/worker_job_targets are {user_id, period (yyyy-MM), targets, acheivements, breakdown}
 * (the field ids as keys); those of features/{f}/worker_job_incentives are {user {id}, job_incentive_field_id, value,
 * period}. The feature's jobs/configuration (seed object) names each worker's reportees ("reportees": {id: [ids]}) and
 * the job_incentive_fields.
 * - GET worker_job_targets/{w}?period=: the worker's record of that period (404 if none).
 * - GET worker_job_targets/{w}/subordinates?period=: the worker's reportees, each with its record of that period as
 *   targets_and_achievements.
 * - POST worker_job_targets/create_for_field (JSON period, job_target_field_id, targets [{user_id, value}]): sets that
 *   field's target in each user's record of the period (made if missing); only for the signed-in user's reportees.
 * - GET worker_job_incentives/{w}?period=: {job_incentive_fields, worker_job_incentives of the worker and period}.
 */
final class Targets {
    private final Backend backend;

    Targets(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.size() >= 4 && path.get(0).equals("features")
                && (path.get(2).equals("worker_job_targets") || path.get(2).equals("worker_job_incentives"));
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String feature = "features/" + path.get(1);
        JsonObject config = backend.objects.getOrDefault(feature + "/jobs/configuration", new JsonObject());
        String period = req.param("period");
        if (path.get(2).equals("worker_job_incentives") && path.size() == 4) {
            JsonObject answer = new JsonObject();
            answer.add("job_incentive_fields", config.has("job_incentive_fields") ? config.get("job_incentive_fields") : new JsonArray());
            JsonArray incentives = new JsonArray();
            for (JsonObject r : backend.collections.getOrDefault(feature + "/worker_job_incentives", List.of())) {
                if (r.getAsJsonObject("user").get("id").getAsString().equals(path.get(3)) && r.get("period").getAsString().equals(period)) incentives.add(r);
            }
            answer.add("worker_job_incentives", incentives);
            return Response.json(200, answer);
        }
        if (!path.get(2).equals("worker_job_targets")) return Response.errors(404, "Not found");
        if (path.size() == 4 && path.get(3).equals("create_for_field") && req.method.equals("POST")) {
            List<String> reportees = reportees(config, user.id);
            String field = req.param("job_target_field_id");
            JsonArray targets = req.body.getAsJsonArray("targets");
            if (field == null || targets == null) return Response.errors(422, "Targets are missing");
            for (JsonElement t : targets) {
                if (!reportees.contains(t.getAsJsonObject().get("user_id").getAsString())) return Response.errors(403, "Not a reportee");
            }
            for (JsonElement t : targets) {
                JsonObject record = record(feature, t.getAsJsonObject().get("user_id").getAsString(), req.param("period"), true);
                record.getAsJsonObject("targets").addProperty(field, t.getAsJsonObject().get("value").getAsDouble());
            }
            return Response.json(200, new JsonObject());
        }
        if (path.size() == 4) {
            JsonObject record = record(feature, path.get(3), period, false);
            return record == null ? Response.errors(404, "No targets for the period") : Response.json(200, record);
        }
        if (path.size() == 5 && path.get(4).equals("subordinates")) {
            JsonArray users = new JsonArray();
            for (String id : reportees(config, path.get(3))) {
                Account a = backend.account(id);
                if (a == null) continue;
                JsonObject u = backend.userJson(a, false);
                JsonObject record = record(feature, id, period, false);
                if (record != null) u.add("targets_and_achievements", record);
                users.add(u);
            }
            return Response.json(200, users);
        }
        return Response.errors(404, "Not found");
    }

    private static List<String> reportees(JsonObject config, String worker) {
        List<String> ids = new ArrayList<>();
        if (config.has("reportees") && config.getAsJsonObject("reportees").has(worker)) {
            for (JsonElement id : config.getAsJsonObject("reportees").getAsJsonArray(worker)) ids.add(id.getAsString());
        }
        return ids;
    }

    private JsonObject record(String feature, String userId, String period, boolean create) {
        List<JsonObject> records = backend.collections.computeIfAbsent(feature + "/worker_job_targets", k -> new ArrayList<>());
        for (JsonObject r : records) {
            if (r.get("user_id").getAsString().equals(userId) && r.get("period").getAsString().equals(period)) return r;
        }
        if (!create) return null;
        JsonObject r = new JsonObject();
        r.addProperty("id", "target-" + userId + "-" + period);
        r.addProperty("user_id", userId);
        r.addProperty("period", period);
        r.add("targets", new JsonObject());
        r.add("acheivements", new JsonObject());
        r.add("breakdown", new JsonObject());
        records.add(r);
        return r;
    }
}
