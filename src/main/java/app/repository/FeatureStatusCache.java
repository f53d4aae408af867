/*
 * Caches one UnreadStatus per feature and organisation level under the entity name
 * "feature_status", stored as a single JSON object.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UnreadStatus;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class FeatureStatusCache extends FeatureRepository<UnreadStatus> {
    public FeatureStatusCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected UnreadStatus createDefault() {
        // The default is built from an empty JSON object, so it is a real object rather than null,
        // with the same object shape that fromJson parses.
        return new UnreadStatus(new JSONObject());
    }

    @Override
    protected String getEntityName() {
        return "feature_status";
    }

    @NotNull
    @Override
    public UnreadStatus fromJson(@NotNull String json) {
        return new UnreadStatus(JsonHelper.INSTANCE.parseObject(json));
    }
}
