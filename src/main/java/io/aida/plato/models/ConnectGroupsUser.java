/*
 * ConnectGroupsUser reads a user's required identity and the user's connect groups from one JSON
 * object, wrapping the "connect_groups" array in a PostList5.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConnectGroupsUser extends BaseModel {
    private final PostList5 connectGroups;
    private final String identity;

    public ConnectGroupsUser(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // identity must be present; a null value makes checkNotNull throw.
        String stringOrNull = jsonHelper.getStringOrNull(json, "identity");
        Intrinsics.checkNotNull(stringOrNull);
        this.identity = stringOrNull;
        // A missing array comes back empty from getArrayOrEmpty, and connectGroups is always a new
        // PostList5, never null.
        JSONArray array = jsonHelper.getArrayOrEmpty(json, "connect_groups");
        this.connectGroups = new PostList5(array);
    }

    public final PostList5 getConnectGroups() {
        return this.connectGroups;
    }

    public final String getIdentity() {
        return this.identity;
    }
}
