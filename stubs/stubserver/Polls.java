// Stand-in for the app's backend: a poll as the admin's new-poll form sends it (app/feature/PollFeature.createPoll,
// multipart) turned into the shape the app reads (io.aida.plato.models.Poll).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * POST features/{f}/polls/crublish: localised_question {"default_ln": q} becomes "question"; each poll_options[]
 * {"localised_option": {"default_ln": o}} becomes an option {id, option, votes 0}; the poll is open, identity = id,
 * type "Poll", feature_selection_id its feature. Publishing (polls/{id}/publish) is the generic store's.
 */
final class Polls {
    private Polls() {
    }

    static void fromForm(JsonObject poll, String collection) {
        String id = poll.get("id").getAsString();
        if (poll.has("localised_question")) {
            poll.addProperty("question", defaultText(poll.get("localised_question"), "default_ln"));
        }
        JsonArray options = new JsonArray();
        if (poll.has("poll_options[]")) {
            int n = 0;
            for (JsonElement e : poll.getAsJsonArray("poll_options[]")) {
                JsonObject option = new JsonObject();
                option.addProperty("id", id + "-" + (++n));
                option.addProperty("option", defaultText(JsonParser.parseString(e.getAsString()).getAsJsonObject().get("localised_option"), "default_ln"));
                option.addProperty("votes", 0);
                options.add(option);
            }
            poll.remove("poll_options[]");
        }
        if (!poll.has("poll_options")) poll.add("poll_options", options);
        poll.addProperty("identity", id);
        poll.addProperty("type", "Poll");
        poll.addProperty("feature_selection_id", collection.split("/")[1]);
        if (!poll.has("is_closed")) poll.addProperty("is_closed", false);
    }

    /** The text of a localised value: {"default_ln": "..."}, or that object as JSON text. */
    private static String defaultText(JsonElement value, String key) {
        JsonObject object = value.isJsonObject() ? value.getAsJsonObject() : JsonParser.parseString(value.getAsString()).getAsJsonObject();
        return object.get(key).getAsString();
    }
}
