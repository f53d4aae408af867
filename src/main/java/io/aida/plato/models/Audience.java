/*
 * Wraps an audience's JSON as an id, a name, visibility settings and a list of rules, and decides
 * whether a given user belongs to it. With no rules, the user's own group membership decides;
 * otherwise the user must match the rules.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Audience extends JsonModel {

    private final LocationList6 rules;
    private final String id;
    private final String name;
    private final VisibilitySettings config;

    public Audience(final JSONObject jo) {
        super(jo.toString());
        id = JsonHelper.INSTANCE.getStringOr(jo, "id", "");
        // A missing name takes the fallback "users", which makes isUsers return true.
        name = JsonHelper.INSTANCE.getStringOr(jo, "name", "users");
        config = new VisibilitySettings(JsonHelper.INSTANCE.getObjectOr(jo, "config", new JSONObject()));
        rules = new LocationList6(JsonHelper.INSTANCE.getArrayOrEmpty(jo, "rules"));
    }

    /**
     * Both checks read flags of the VisibilitySettings built from "config", or from an empty
     * object when that key is missing.
     */
    public final boolean isAllowed() {
        return config.isAssistantPhoneVisible();
    }

    public final boolean isRestricted() {
        return config.isRequestMeetingVisible();
    }

    public final String getName() {
        return name;
    }

    public final boolean isUsers() {
        return Intrinsics.areEqual(name, "users");
    }

    /** A conversation group of the lounge (its name is "lounge"), whose members the lounge lists. */
    public final boolean isLounge() {
        return Intrinsics.areEqual(name, "lounge");
    }

    public final boolean matchesUser(@NotNull User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        return rules.isEmpty() ? user.isInGroup(this) : user.matchesAllRules(rules);
    }

    public final String getId() {
        return id;
    }
}
