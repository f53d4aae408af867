/*
 * Stores the "infos" entity through FeatureRepository. This subclass gives the entity name, a new
 * empty ItemList when nothing is stored, and a parser that reads the stored text as a JSON array
 * into an ItemList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemList;

import org.jetbrains.annotations.NotNull;

public final class InfosRepository extends FeatureRepository<ItemList> {

    public InfosRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "infos";
    }

    @Override
    protected ItemList createDefault() {
        return new ItemList();
    }

    @NotNull
    @Override
    public ItemList fromJson(@NotNull String json) {
        // Input must be array text; the parsed array becomes the ItemList contents.
        return new ItemList(JsonHelper.INSTANCE.parseArray(json));
    }
}
