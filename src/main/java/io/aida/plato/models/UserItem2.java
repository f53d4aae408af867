/*
 * Pairs an id with a nested user object from JSON. The user is required, so a missing user object
 * throws NullPointerException. The id has no default.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.Objects;
import org.json.JSONObject;

public final class UserItem2 extends BaseModel {
    private final String id;
    private final User2 user;

    public UserItem2(JSONObject json) {
        super(json.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.id = jsonHelper.getStringOrNull(json, "id");
        User2 user = new User2(Objects.requireNonNull(jsonHelper.getObjectOrNull(json, "user")));
        this.user = user;
    }

    public final String getId() {
        return this.id;
    }

    public final User2 getUser() {
        return this.user;
    }
}
