/*
 * Stores the "timeline_items" entity through FeatureRepository. This subclass names the entity,
 * returns a new empty TimelineList when nothing is stored, and parses stored JSON array text into
 * a TimelineList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.TimelineList;

import org.jetbrains.annotations.NotNull;

public final class TimelineItemsRepository extends FeatureRepository<TimelineList> {

    public TimelineItemsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "timeline_items";
    }

    @Override
    protected TimelineList createDefault() {
        return new TimelineList();
    }

    @Override
    public TimelineList fromJson(@NotNull String json) {

        // Array text only; each parsed element becomes part of the TimelineList.
        return new TimelineList(JsonHelper.INSTANCE.parseArray(json));
    }
}
