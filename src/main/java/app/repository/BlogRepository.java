/*
 * Supplies FeatureRepository with the blogs entity name for one feature and organisation level.
 * Stored JSON is read as an array into a BlogList, and createDefault offers an empty BlogList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.BlogList;

public final class BlogRepository extends FeatureRepository<BlogList> {
    public BlogRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected BlogList createDefault() {
        return new BlogList();
    }

    @Override
    public BlogList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array rather than an object.
        return new BlogList(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "blogs";
    }
}
