package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.Json;

import io.aida.plato.models.ForumList;

import org.jetbrains.annotations.NotNull;

/**
 * The forum list for a feature is stored as a JSON array under "forums", with an empty list as the
 * default.
 */
public final class ForumsCache extends FeatureRepository<ForumList> {
    public ForumsCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected ForumList createDefault() {
        return new ForumList();
    }

    @Override
    protected String getEntityName() {
        return "forums";
    }

    @NotNull
    @Override
    public ForumList fromJson(@NotNull String json) {
        return new ForumList(Json.INSTANCE.parseArray(json));
    }

}
