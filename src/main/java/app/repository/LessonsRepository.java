/*
 * Stores the "lessons" entity through FeatureRepository, which owns storage and lookup. This
 * subclass supplies the entity name, a new empty ItemCollection as the default, and parsing of
 * stored JSON array text into an ItemCollection.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemCollection;

import org.jetbrains.annotations.NotNull;

public final class LessonsRepository extends FeatureRepository<ItemCollection> {

    public LessonsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "lessons";
    }

    @Override
    protected ItemCollection createDefault() {
        return new ItemCollection();
    }

    @Override
    public ItemCollection fromJson(@NotNull String json) {
        return new ItemCollection(JsonHelper.INSTANCE.parseArray(json));
    }
}
