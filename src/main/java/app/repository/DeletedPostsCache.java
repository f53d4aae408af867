/*
 * Supplies the hooks FeatureRepository calls for this entity: its name, a Json-based parser that
 * reads the stored text as a JSON array into a StringList, and a fresh empty list as the default.
 * The base class decides when each hook runs.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.StringList;

/**
 * Feature-scoped cache of deleted posts, kept as a StringList under "deleted_posts".
 */
public final class DeletedPostsCache extends FeatureRepository<StringList> {
    @Override
    protected String getEntityName() {
        return "deleted_posts";
    }

    @Override
    public StringList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Reads the stored value as a JSON array, for example "[]" gives an empty StringList, and
        // wraps the parsed array without looking at its elements.
        return new StringList(Json.INSTANCE.parseArray(json));
    }

    public DeletedPostsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The null checks come after super because Java demands the super call first; the base has
        // already seen the values by then.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    /**
     * Returns an empty StringList, new on every call.
     */
    @Override
    protected StringList createDefault() {
        return new StringList();
    }
}
