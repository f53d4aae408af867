// Stand-in for the app's backend: a worker's attendance days (app/feature/AttendanceRepository) and the tracking
// worker's events (AttendanceFeature).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * POST features/{f}/attendances (a PunchRecord's fields: item_id, the day yyyy-MM-dd; punch_in_time, punch_out_time,
 * route_id; location and route_locations as JSON text) and POST features/{f}/attendance_telemetries (an ItemBundle:
 * item_id, data as JSON text) keep one record per user and day: a later push of the same day replaces its fields
 * (the app sends the whole day each time), the JSON texts kept as arrays. The answer is the record.
 */
final class Attendances {
    private final Backend backend;

    Attendances(Backend backend) {
        this.backend = backend;
    }

    static boolean handles(Request req, List<String> path) {
        return req.method.equals("POST") && path.size() == 3 && path.get(0).equals("features")
                && (path.get(2).equals("attendances") || path.get(2).equals("attendance_telemetries"));
    }

    Response handle(Request req, List<String> path, Account user) {
        if (user == null) return Response.errors(401, "Please log in");
        String day = req.param("item_id");
        if (day == null) return Response.errors(422, "The day is missing");
        List<JsonObject> records = backend.collections.computeIfAbsent(String.join("/", path), k -> new ArrayList<>());
        JsonObject record = null;
        for (JsonObject r : records) {
            if (user.id.equals(r.get("user_id").getAsString()) && day.equals(r.get("item_id").getAsString())) record = r;
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", "attendance-" + user.id + "-" + day);
            record.addProperty("user_id", user.id);
            record.addProperty("created_at", Backend.time(Instant.now()));
            records.add(0, record);
        }
        for (Map.Entry<String, JsonElement> field : req.body.entrySet()) {
            String key = field.getKey();
            JsonElement value = field.getValue();
            if ((key.equals("location") || key.equals("route_locations") || key.equals("data")) && value.isJsonPrimitive()) {
                value = JsonParser.parseString(value.getAsString());
            }
            record.add(key, value);
        }
        record.addProperty("updated_at", Backend.time(Instant.now()));
        return Response.json(200, record);
    }
}
