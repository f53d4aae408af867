/*
 * Section reads a feed section from JSON: an audience group, a position that serves as its rank, a
 * title, a required id and a search-only flag.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import app.util.StringUtils;

import org.json.JSONObject;

public final class Section extends RankedModel<Section> {
    private final Audience group;
    private final String id;
    private final int position;
    private final boolean searchOnly;
    private final String title;

    public Section(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // A missing "group" becomes an Audience over an empty object, so group is never null and
        // can supply the fallback title.
        this.group = new Audience(jsonHelper.getObjectOr(json, "group", new JSONObject()));
        this.position = jsonHelper.getIntOr(json, "position", 0);
        // If the title is blank or absent (read as ""), the group's name is used instead; e.g.
        // {"title": ""} takes group.getName().
        this.title = !StringUtils.isBlank(jsonHelper.getStringOr(json, "title", "")) ? jsonHelper.getStringOr(json, "title", "") : this.group.getName();
        String stringOrNull = jsonHelper.getStringOrNull(json, "id");
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.searchOnly = jsonHelper.getBooleanOr(json, "is_search_only", false);
    }

    public final Audience getGroup() {
        return this.group;
    }

    @Override
    public int getRank() {
        return this.position;
    }

    public final boolean isSearchOnly() {
        return this.searchOnly;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }
}
