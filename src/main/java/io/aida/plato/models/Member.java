/*
 * Parses a member entry from JSON: id, display name, image URL and points. Missing values fall
 * back to defaults: the id to an empty string, the name to "users" and points to 0. The image URL
 * has no default.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class Member extends BaseModel {
    private final String id;


    private final String name;

    private final String imageUrl;
    private final int points;


    public Member(JSONObject json) {
        super(json.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.id = jsonHelper.getStringOr(json, "id", "");
        this.name = jsonHelper.getStringOr(json, "name", "users");
        this.imageUrl = jsonHelper.getStringOrNull(json, "image_url");
        this.points = jsonHelper.getIntOr(json, "points", 0);
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPoints() {
        return this.points;
    }


    public final String getId() {
        return this.id;
    }
}
