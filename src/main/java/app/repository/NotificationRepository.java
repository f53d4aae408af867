/*
 * Supplies FeatureRepository with the my_notifications entity name for one feature and
 * organisation level. Stored JSON is read as an array into a NotificationList, and createDefault
 * offers an empty NotificationList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.NotificationList;

public final class NotificationRepository extends FeatureRepository<NotificationList> {
    public NotificationRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected NotificationList createDefault() {
        return new NotificationList();
    }

    @Override
    public NotificationList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array rather than an object.
        return new NotificationList(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "my_notifications";
    }
}
