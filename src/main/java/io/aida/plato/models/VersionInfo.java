/*
 * Compares an app version number against two thresholds read from JSON.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class VersionInfo extends JsonModel {
    public VersionInfo(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        // A missing key gives 0, so no non-negative app version counts as deprecated or below
        // minimum.
        deprecatedVersion = helper.getIntOr(json, "deprecated_version", 0);
        minimumVersion = helper.getIntOr(json, "minimum_version", 0);
    }

    private final int deprecatedVersion;
    private final int minimumVersion;

    /**
     * Example: with deprecated_version 40, version 39 is deprecated and version 40 is not;
     * isBelowMinimum works the same way against minimum_version.
     */
    public boolean isDeprecated(final int appVersion) {
        return appVersion < deprecatedVersion;
    }

    public boolean isBelowMinimum(final int appVersion) {
        return appVersion < minimumVersion;
    }
}
