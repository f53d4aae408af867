/*
 * Stores the "assessments" entity through FeatureRepository, which does the storing and loading.
 * This subclass supplies only the entity name, a new empty IdentityList2 as the default, and
 * parsing of the stored text as a JSON array.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.IdentityList2;

import org.jetbrains.annotations.NotNull;

public final class AssessmentsRepository extends FeatureRepository<IdentityList2> {

    public AssessmentsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "assessments";
    }

    @Override
    protected IdentityList2 createDefault() {
        return new IdentityList2();
    }

    @Override
    public IdentityList2 fromJson(@NotNull String json) {
        // The stored text must be a JSON array; its elements go straight into the IdentityList2.
        return new IdentityList2( JsonHelper.INSTANCE.parseArray(json));
    }
}
