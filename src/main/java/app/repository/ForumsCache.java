/*
 * Caches forum categories as a CategoryList3 per feature and organisation level under "forums",
 * with an empty list as the default.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;

import io.aida.plato.models.CategoryList3;

import org.jetbrains.annotations.NotNull;

public final class ForumsCache extends FeatureRepository<CategoryList3> {
    public ForumsCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected CategoryList3 createDefault() {
        return new CategoryList3();
    }

    @Override
    protected String getEntityName() {
        return "forums";
    }

    @NotNull
    @Override
    public CategoryList3 fromJson(@NotNull String json) {
        // Parsing uses Json.INSTANCE rather than JsonHelper, and the stored text must be a JSON
        // array.
        return new CategoryList3(Json.INSTANCE.parseArray(json));
    }

}
