/*
 * Caches the social feed for one feature and organisation level as one TimelineItemList under
 * "social_feed". FeatureRepository calls the overrides for the name, for JsonHelper parsing of
 * stored array text, and for an empty default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.TimelineItemList;

public final class SocialFeedCache extends FeatureRepository<TimelineItemList> {
    @Override
    protected String getEntityName() {
        return "social_feed";
    }

    @Override
    public TimelineItemList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored text must be a JSON array; "[]" gives an empty TimelineItemList.
        return new TimelineItemList(JsonHelper.INSTANCE.parseArray(json));
    }

    public SocialFeedCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The super call comes first by Java's rule, so the checks below do not run before the
        // base constructor.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected TimelineItemList createDefault() {
        return new TimelineItemList();
    }
}
