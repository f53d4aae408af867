/*
 * Caches a CommentList per feature and organisation level under the entity name "galleries", with
 * an empty list when nothing is stored.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.CommentList;

import org.jetbrains.annotations.NotNull;

public final class GalleriesCache extends FeatureRepository<CommentList> {
    public GalleriesCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected CommentList createDefault() {
        return new CommentList();
    }

    @Override
    protected String getEntityName() {
        return "galleries";
    }

    @NotNull
    @Override
    public CommentList fromJson(@NotNull String json) {
        // The cached text is read back as a JSON array, so a stored object string would not fit
        // this parser.
        return new CommentList(JsonHelper.INSTANCE.parseArray(json));
    }

}
