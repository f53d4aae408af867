/*
 * Supplies FeatureRepository with the connects entity name for one feature and organisation level.
 * Stored JSON is read as an array into a PostList6, and createDefault offers an empty PostList6.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.PostList6;

public final class ConnectRepository extends FeatureRepository<PostList6> {
    public ConnectRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected PostList6 createDefault() {
        return new PostList6();
    }

    @Override
    public PostList6 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array rather than an object.
        return new PostList6(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "connects";
    }
}
