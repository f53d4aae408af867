/*
 * Builds an organization from JSON and keeps its org code and a Session parsed from the nested
 * session object.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class Organization extends JsonModel {
    public Organization(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        String orgCodeValue = helper.getStringOrNull(json, "org_code");
        Intrinsics.checkNotNull(orgCodeValue);
        this.orgCode = orgCodeValue;
        // org_id must be present even though its value is not kept. As with org_code and session,
        // a missing key makes checkNotNull throw.
        Intrinsics.checkNotNull(helper.getStringOrNull(json, "org_id"));
        JSONObject sessionData = helper.getObjectOrNull(json, "session");
        Intrinsics.checkNotNull(sessionData);
        session = new Session(sessionData);
    }

    private final Session session;
    private final String orgCode;

    public Session getSession() {
        return session;
    }

    public String getOrgCode() {
        return orgCode;
    }
}
