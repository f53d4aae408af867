/*
 * Supplies FeatureRepository's per-entity hooks: the name "posts", a Json-based parser that turns
 * stored array text into a TimelineEventList, and an empty list as the default. No state is kept
 * beyond what the base class holds.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.TimelineEventList;

/**
 * Feature-scoped cache of posts, kept as one TimelineEventList under the entity name "posts".
 */
public final class PostsCache extends FeatureRepository<TimelineEventList> {
    @Override
    protected String getEntityName() {
        return "posts";
    }

    @Override
    public TimelineEventList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored string is read as one JSON array and wrapped whole; for example, "[]" gives
        // an empty TimelineEventList.
        return new TimelineEventList(Json.INSTANCE.parseArray(json));
    }

    public PostsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // Arguments pass to the base constructor before being null-checked here, because the super
        // call must be first.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected TimelineEventList createDefault() {
        return new TimelineEventList();
    }
}
