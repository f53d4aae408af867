/*
 * Caches forum posts as a TimelineEventList for each feature, level and item id under
 * "forum_posts", stored as a JSON array.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.ItemFeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.TimelineEventList;

import org.jetbrains.annotations.NotNull;

public final class ForumPostsCache extends ItemFeatureRepository<TimelineEventList> {
    public ForumPostsCache(Context context, String featureId, OrganisationLevel level, String itemId) {
        super(context, featureId, level, itemId);
    }

    @Override
    protected TimelineEventList createDefault() {
        return new TimelineEventList();
    }

    @Override
    protected String getEntityName() {
        return "forum_posts";
    }

    @NotNull
    @Override
    public TimelineEventList fromJson(@NotNull String json) {
        // The stored text must be a JSON array, because it is read back through parseArray, never
        // parseObject.
        return new TimelineEventList(JsonHelper.INSTANCE.parseArray(json));
    }

}
