// Stand-in for the app's backend: a workforce feature's job reports (app/feature/JobReportFeature).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * GET features/{f}/job_reports/{r}/report?date=dd/MM/yyyy: the report {r} of the feature's job_reports, one row per job
 * of the feature's jobs (those scheduled on that day when a job carries "scheduled_on" dd/MM/yyyy), each row one
 * section of columns (Job, Customer, State), then a footer row with the number of jobs. An unknown report is a 404.
 * GET features/{f}/jobs/configuration: the feature's jobs configuration (the seed's object of that path, if any) with
 * its job_reports.
 */
final class JobReports {
    private final Backend backend;

    JobReports(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(List<String> path) {
        return path.size() == 5 && path.get(0).equals("features") && path.get(2).equals("job_reports") && path.get(4).equals("report")
                || path.size() == 4 && path.get(0).equals("features") && path.get(2).equals("jobs") && path.get(3).equals("configuration");
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String feature = path.get(1);
        if (path.size() == 4) {
            JsonObject config = Jobs.configuration(backend.objects.getOrDefault("features/" + feature + "/jobs/configuration", new JsonObject()), user);
            JsonArray reports = new JsonArray();
            backend.collections.getOrDefault("features/" + feature + "/job_reports", List.of()).forEach(reports::add);
            config.add("job_reports", reports);
            return Response.json(200, config);
        }
        boolean known = false;
        for (JsonObject report : backend.collections.getOrDefault("features/" + feature + "/job_reports", List.of())) {
            known |= report.get("id").getAsString().equals(path.get(3));
        }
        if (!known) return Response.errors(404, "Report not found");
        String date = req.query.get("date");
        JsonArray rows = new JsonArray();
        int count = 0;
        for (JsonObject job : backend.collections.getOrDefault("features/" + feature + "/jobs", List.of())) {
            if (date != null && job.has("scheduled_on") && !job.get("scheduled_on").getAsString().equals(date)) continue;
            JsonArray columns = new JsonArray();
            columns.add(column("Job", text(job, "job_id")));
            columns.add(column("Customer", text(job, "customer_name")));
            columns.add(column("State", job.has("job_state") ? text(job.getAsJsonObject("job_state"), "title") : ""));
            rows.add(row(job.get("id").getAsString(), columns, false));
            count++;
        }
        JsonArray total = new JsonArray();
        total.add(column("Jobs", String.valueOf(count)));
        rows.add(row(null, total, true));
        return Response.json(200, rows);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject column(String name, String value) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("value", value);
        return c;
    }

    private static JsonObject row(String jobId, JsonArray columns, boolean footer) {
        JsonObject section = new JsonObject();
        section.add("columns", columns);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject row = new JsonObject();
        if (jobId != null) row.addProperty("job_id", jobId);
        row.addProperty("is_footer", footer);
        row.add("sections", sections);
        return row;
    }
}
