/*
 * Caches the speakers as a UserList per feature and organisation level under "speakers", with an
 * empty list as the default.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UserList;

import org.jetbrains.annotations.NotNull;

public final class SpeakersCache extends FeatureRepository<UserList> {
    public SpeakersCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    @Override
    protected String getEntityName() {
        return "speakers";
    }

    @NotNull
    @Override
    public UserList fromJson(@NotNull String json) {
        // The stored text is parsed as a JSON array, so a single object string would not fit here.
        return new UserList(JsonHelper.INSTANCE.parseArray(json));
    }

}
