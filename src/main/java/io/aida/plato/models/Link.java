/*
 * Parses a link from JSON into its URL and a flag saying whether it is a user URL. The URL has no
 * default, and is_user_url defaults to false.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class Link extends BaseModel {
    private final String url;
    private final boolean userUrl;

    public Link(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(jsonObject, "title");
        this.url = jsonHelper.getStringOrNull(jsonObject, "url");

        jsonHelper.getStringOrNull(jsonObject, "identity");
        this.userUrl = jsonHelper.getBooleanOr(jsonObject, "is_user_url", false);
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isUserUrl() {
        return this.userUrl;
    }
}
