/*
 * Implements FeatureRepository's hooks for jobs: the entity name, a Json-based parser that reads
 * stored JSON array text into a DatedItemList, and an empty DatedItemList as the default. The base
 * class owns storage and chooses when to call each hook.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.DatedItemList;

/**
 * Feature-scoped cache of jobs, held as one DatedItemList under the entity name "jobs".
 */
public final class JobsCache extends FeatureRepository<DatedItemList> {
    @Override
    protected String getEntityName() {
        return "jobs";
    }

    @Override
    public DatedItemList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Reads the stored value as a JSON array, so "[]" becomes an empty DatedItemList; object
        // text is not accepted by parseArray.
        return new DatedItemList(Json.INSTANCE.parseArray(json));
    }

    public JobsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // Java forces the super call first, so the null checks below follow the base constructor.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected DatedItemList createDefault() {
        return new DatedItemList();
    }
}
