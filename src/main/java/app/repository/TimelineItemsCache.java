/*
 * Caches the timeline as a TimelineEventList per feature and organisation level under
 * "timeline_items", stored as a JSON array.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.TimelineEventList;

import org.jetbrains.annotations.NotNull;

public final class TimelineItemsCache extends FeatureRepository<TimelineEventList> {
    public TimelineItemsCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected TimelineEventList createDefault() {
        // This uses the same list type as the forum post cache, but that cache also keys its
        // entries by an item id, while this one keys only by feature and level.
        return new TimelineEventList();
    }

    @Override
    protected String getEntityName() {
        return "timeline_items";
    }

    @NotNull
    @Override
    public TimelineEventList fromJson(@NotNull String json) {
        return new TimelineEventList(JsonHelper.INSTANCE.parseArray(json));
    }
}
