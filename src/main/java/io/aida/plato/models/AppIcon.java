/*
 * Parses one app icon record from JSON into immutable fields. The raw JSON text is passed to
 * BaseModel first, and the getters only return the parsed fields. Missing keys fall back to
 * defaults instead of null: the name becomes "default", both iOS URLs become empty strings and
 * both flags become false.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class AppIcon extends BaseModel {
    private final String name;
    private final String defaultIosUrl;
    private final String selectedIosUrl;
    private final boolean colored;
    private final boolean custom;

    /**
     * The JSON object must be non-null, because toString is called on it before any field is read.
     */
    public AppIcon(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.name = jsonHelper.getStringOr(jsonObject,"name", "default");
        this.defaultIosUrl = jsonHelper.getStringOr(jsonObject, "default_ios_url", "");
        this.selectedIosUrl = jsonHelper.getStringOr(jsonObject, "selected_ios_url", "");
        this.colored = jsonHelper.getBooleanOr(jsonObject, "is_colored", false);
        this.custom = jsonHelper.getBooleanOr(jsonObject, "is_custom", false);
    }

    public final String getDefaultIosUrl() {
        return this.defaultIosUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSelectedIosUrl() {
        return this.selectedIosUrl;
    }

    public final boolean isColored() {
        return this.colored;
    }

    public final boolean isCustom() {
        return this.custom;
    }
}
