// Stand-in for the app's backend: the signed-in user's assessment results of a feature, in the shape the app
// reads them back (app/feature/AssessmentResultRepository.fetch -> io.aida.plato.models.Assessment2).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * GET features/{f}/assessment_results (and survey_results): the results the user sent (POST features/{f}/assessments/{id}/assessment_results,
 * kept by the generic store), newest first; each is a finished attempt, so it carries is_complete.
 */
final class Assessments {
    private final Backend backend;

    Assessments(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(Request req, List<String> path) {
        return req.method.equals("GET") && path.size() == 3 && path.get(0).equals("features")
                && (path.get(2).equals("assessment_results") || path.get(2).equals("survey_results"));
    }

    Response handle(List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String prefix = "features/" + path.get(1) + (path.get(2).equals("survey_results") ? "/surveys/" : "/assessments/");
        JsonArray results = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> c : backend.collections.entrySet()) {
            if (!c.getKey().startsWith(prefix) || !c.getKey().endsWith("/" + path.get(2))) continue;
            for (JsonObject result : c.getValue()) {
                if (!result.has("user_id") || !result.get("user_id").getAsString().equals(user.id)) continue;
                JsonObject copy = result.deepCopy();
                copy.addProperty("is_complete", true);
                results.add(copy);
            }
        }
        return Response.json(200, results);
    }
}
