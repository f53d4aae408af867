/*
 * Parses a rule that links a source group to a target group and decides visibility by the target
 * alone: a user sees the rule only when User2 reports membership in to_group_id.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class GroupRule extends JsonModel {

    @NotNull
    private final String id;

    private final String title;

    @NotNull
    private final String toGroupId;

    public GroupRule(@NotNull JSONObject json) {
        super(json.toString());
        String id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
        Intrinsics.checkNotNull(id);
        this.id = id;
        this.title = JsonHelper.INSTANCE.getStringOrNull(json, "title_template");
        JsonHelper.INSTANCE.getStringOrNull(json, "description_template");
        // from_group_id must be present for the rule to load, though only to_group_id is kept.
        Intrinsics.checkNotNull(JsonHelper.INSTANCE.getStringOrNull(json, "from_group_id"));
        String toGroupId = JsonHelper.INSTANCE.getStringOrNull(json, "to_group_id");
        Intrinsics.checkNotNull(toGroupId);
        this.toGroupId = toGroupId;
    }

    public final boolean isVisibleTo(@NotNull User2 currentUser) {
        // The source group plays no part in this check.
        return currentUser.isInGroupId(this.toGroupId);
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }
}
