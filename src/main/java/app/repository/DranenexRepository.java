/*
 * Gives FeatureRepository what the pictionaries entity needs. createDefault supplies an empty
 * DranenexList, and fromJson parses the stored text through JsonHelper as an array.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.DranenexList;

/**
 * Feature-scoped store for the pictionaries entity. The whole DranenexList is kept as one JSON
 * array per feature.
 */
public final class DranenexRepository extends FeatureRepository<DranenexList> {
    public DranenexRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected DranenexList createDefault() {
        return new DranenexList();
    }

    @Override
    public DranenexList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array. An object here is not treated as a single entry.
        return new DranenexList(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "pictionaries";
    }
}
