/*
 * Holds a session's status read from JSON. Both "status" and "session_id" are required, and the
 * session id serves as the display text.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class SessionStatus extends TimestampedModel {
    private final String status;
    private final String sessionId;

    public SessionStatus(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String status = jsonHelper.getStringOrNull(jsonObject, "status");
        // A missing status or session id makes checkNotNull throw, so construction fails instead
        // of storing null.
        Intrinsics.checkNotNull(status);
        this.status = status;
        String sessionId = jsonHelper.getStringOrNull(jsonObject, "session_id");
        Intrinsics.checkNotNull(sessionId);
        this.sessionId = sessionId;
    }

    @Override
    public String getDisplayText() {
        return this.sessionId;
    }

    /**
     * This is an exact, case-sensitive match on "yes"; any other value gives false.
     */
    public final boolean isStatusYes() {
        return Intrinsics.areEqual(this.status, "yes");
    }
}
