/*
 * Wraps login statistics from JSON: a login count that defaults to 0 and the users listed under
 * top_logins.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class LoginStats extends JsonModel {
    private final int loginCount;
    private final UserList topLogins;

    public LoginStats(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.loginCount = jsonHelper.getIntOr(jsonObject, "login_count", 0);
        // A missing top_logins key gives an empty UserList, never null.
        this.topLogins = new UserList(jsonHelper.getArrayOrEmpty(jsonObject, "top_logins"));
    }

    public final int getLoginCount() {
        return this.loginCount;
    }

    public final UserList getTopLogins() {
        return this.topLogins;
    }
}
