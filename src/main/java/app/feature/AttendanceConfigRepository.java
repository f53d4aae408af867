/*
 * Loads the attendance configuration through the sync base. URL building is overridden so the
 * request goes to "attendances/configuration.json" under the endpoint.
 */
package app.feature;

import app.repository.UserRoutesRepository;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.RouteSummary;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class AttendanceConfigRepository extends SyncRepository<RouteSummary> {
    public AttendanceConfigRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserRoutesRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        // Asking for the resource path throws IllegalStateException; the URL comes only from
        // buildUrl.
        throw new IllegalStateException();
    }

    @Override
    protected String getVersion() {
        return "";
    }

    @Override
    protected String buildUrl(String before, String after) {
        Intrinsics.checkNotNullParameter(before, "before");
        Intrinsics.checkNotNullParameter(after, "after");
        // before and after are null-checked but unused, so every page request gets the same URL.
        return getLevel().buildUrl(getEndpoint(), "attendances/configuration.json");
    }
}
