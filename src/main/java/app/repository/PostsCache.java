package app.repository;

import android.content.Context;

import app.collections.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.TimelineEventList2;

/**
 * Feature-scoped cache of posts, kept as one TimelineEventList2 under the entity name "posts".
 */
public final class PostsCache extends FeatureRepository<TimelineEventList2> {
    @Override
    protected String getEntityName() {
        return "posts";
    }

    @Override
    public TimelineEventList2 fromJson(String json) {
        // The cached value is a JSON array, parsed whole into the list.
        Intrinsics.checkNotNullParameter(json, "json");
        return new TimelineEventList2(JsonHelper.INSTANCE.parseArray(json));
    }

    public PostsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        super(context, featureId, organisationLevel);
    }

    /**
     * Empty list, built fresh on each call.
     */
    @Override
    protected TimelineEventList2 createDefault() {
        return new TimelineEventList2();
    }
}
