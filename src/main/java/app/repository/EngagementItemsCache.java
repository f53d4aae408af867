/*
 * Caches engagement items for one feature and organisation level through FeatureRepository, keyed
 * by the entity name "engagement_items". JsonHelper parses the stored array text into an
 * EngagementItemList, and an empty list is the default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.EngagementItemList;

public final class EngagementItemsCache extends FeatureRepository<EngagementItemList> {
    @Override
    protected String getEntityName() {
        return "engagement_items";
    }

    @Override
    public EngagementItemList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Array parsing only: stored text must be a JSON array such as "[]", which yields an empty
        // EngagementItemList.
        return new EngagementItemList(JsonHelper.INSTANCE.parseArray(json));
    }

    public EngagementItemsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // Arguments reach the base constructor before they are checked for null below.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected EngagementItemList createDefault() {
        return new EngagementItemList();
    }
}
