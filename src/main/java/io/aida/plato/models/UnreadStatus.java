/*
 * Reads the "unread" flag of a JSON object, treating a missing key as false.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class UnreadStatus extends JsonModel {
    private final boolean unread;

    public final boolean isUnread() {
        return unread;
    }

    public UnreadStatus(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.unread = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "unread", false);
    }
}
