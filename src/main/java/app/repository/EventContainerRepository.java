/*
 * Supplies FeatureRepository with the container_my_events entity name for one feature and
 * organisation level. Stored JSON is read as an array into an OptionalItemList, and createDefault
 * offers an empty OptionalItemList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.OptionalItemList;

public final class EventContainerRepository extends FeatureRepository<OptionalItemList> {
    public EventContainerRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected OptionalItemList createDefault() {
        return new OptionalItemList();
    }

    @Override
    public OptionalItemList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array rather than an object.
        return new OptionalItemList(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "container_my_events";
    }
}
