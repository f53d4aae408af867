/*
 * Gives FeatureRepository its per-entity hooks for sessions: the entity name, a Json-based parser
 * that wraps stored JSON array text in a Sessions object, and an empty Sessions as the default
 * value. The base class handles storage for the feature id and organisation level.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.Sessions;

/**
 * Feature-scoped cache of sessions, kept as one Sessions under the entity name "sessions".
 */
public final class SessionsCache extends FeatureRepository<Sessions> {
    @Override
    protected String getEntityName() {
        return "sessions";
    }

    @Override
    public Sessions fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Reads the stored value as one JSON array; "[]" gives an empty Sessions.
        return new Sessions(Json.INSTANCE.parseArray(json));
    }

    public SessionsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The null checks follow super, since Java puts the super call first; the base has already
        // received the values.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    /**
     * Returns a new empty Sessions on each call.
     */
    @Override
    protected Sessions createDefault() {
        return new Sessions();
    }
}
