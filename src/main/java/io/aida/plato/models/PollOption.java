/*
 * Parses one poll option from JSON: its text, its id and its vote count. The id is required, so a
 * missing one throws NullPointerException during construction. Votes default to 0, and the option
 * text has no default.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.Objects;
import org.json.JSONObject;

public final class PollOption extends BaseModel {
    private final String option;
    private final String id;
    private final int votes;

    public PollOption(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.option = jsonHelper.getStringOrNull(jsonObject, "option");
        String id = Objects.requireNonNull(jsonHelper.getStringOrNull(jsonObject, "id"));

        this.id = id;
        this.votes = jsonHelper.getIntOr(jsonObject,"votes", 0);
    }

    public final String getOption() {
        return this.option;
    }

    public final int getVotes() {
        return this.votes;
    }

    public final String getId() {
        return this.id;
    }
}
