/*
 * Parses an account JSON object and renders its id and authentication token as an authorization
 * header value. The constructor passes the full JSON text to JsonModel and then keeps only the
 * required id and the optional token. render combines the two values, and getId exposes the id.
 */
package io.aida.plato.models;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import json.JsonHelper;

import java.util.Arrays;

import org.json.JSONObject;

public final class Account extends JsonModel implements Renderer {
    private final String userId;
    private final String authenticationToken;

    /**
     * Requires an "id" string. If it is absent, the not-null check throws and no Account is built.
     */
    public Account(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "json");
        final JsonHelper instance = JsonHelper.INSTANCE;
        final String id = instance.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(id);
        this.userId = id;
        instance.getStringOrNull(jsonObject, "first_name");
        instance.getStringOrNull(jsonObject, "last_name");
        instance.getStringOrNull(jsonObject, "email");
        instance.getStringOrNull(jsonObject, "organisation");
        instance.getStringOrNull(jsonObject, "phone");
        this.authenticationToken = instance.getStringOrNull(jsonObject, "authentication_token");
    }

    /**
     * Apart from their not-null checks, the three arguments play no part in the result. For id u1
     * and token t9 this returns Token token="AA:u1:t9". A missing token is formatted as the text
     * null.
     */
    @Override
    public String render(final PreferenceStore preferenceStore, final Context context, final OrganisationLevel organisationLevel) {
        Intrinsics.checkNotNullParameter(preferenceStore, "pref");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        final StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The argument array keeps the id before the token, matching the two %s slots in order.
        final String format = String.format("Token token=\"AA:%s:%s\"", Arrays.copyOf(new Object[]{this.userId, this.authenticationToken}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    public final String getId() {
        return this.userId;
    }
}
