/*
 * Connects Item records to the user_blog_views table through UserFeatureItemRepository, for one
 * organisation level, user and feature. Each stored value is parsed as a single JSON object.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.Item;

public final class BlogViewRepository extends UserFeatureItemRepository<Item> {
    public BlogViewRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        // userId is the only argument this constructor does not check for null.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    public Item fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new Item(JsonHelper.INSTANCE.parseObject(json));
    }

    @Override
    protected String getTableName() {
        // The organisation level turns the base name into the table name it uses.
        return getLevel().getTableName("user_blog_views");
    }
}
