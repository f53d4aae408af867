package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.Json;
import io.aida.plato.models.SessionList2;

/**
 * Feature-scoped cache of sessions, kept as one SessionList2 under the entity name "sessions".
 */
public final class SessionsCache extends FeatureRepository<SessionList2> {
    @Override
    protected String getEntityName() {
        return "sessions";
    }

    @Override
    public SessionList2 fromJson(String json) {
        // The cached JSON is an array.
        Intrinsics.checkNotNullParameter(json, "json");
        return new SessionList2(Json.INSTANCE.parseArray(json));
    }

    public SessionsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    /**
     * Returns a new empty SessionList2 on each call.
     */
    @Override
    protected SessionList2 createDefault() {
        return new SessionList2();
    }
}
