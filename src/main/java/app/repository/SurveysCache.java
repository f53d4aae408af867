/*
 * Caches the surveys as an IdentityList per feature and organisation level under "surveys", with
 * an empty list as the default.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.IdentityList;

import org.jetbrains.annotations.NotNull;

public final class SurveysCache extends FeatureRepository<IdentityList> {
    public SurveysCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected IdentityList createDefault() {
        return new IdentityList();
    }

    @Override
    protected String getEntityName() {
        return "surveys";
    }

    @NotNull
    @Override
    public IdentityList fromJson(@NotNull String json) {
        // fromJson expects a JSON array, since the text goes through parseArray.
        return new IdentityList(JsonHelper.INSTANCE.parseArray(json));
    }

}
