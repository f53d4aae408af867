/*
 * Stores a TransitionList2 through FeatureRepository under the entity name "job_states".
 * JobStatesRepository uses the same name but reads the text as a single JSON object, while this
 * subclass parses it as an array and defaults to an empty TransitionList2.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.TransitionList2;

import org.jetbrains.annotations.NotNull;

public final class JobStateEntriesRepository extends FeatureRepository<TransitionList2> {

    public JobStateEntriesRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "job_states";
    }

    @Override
    protected TransitionList2 createDefault() {
        return new TransitionList2();
    }

    @Override
    public TransitionList2 fromJson(@NotNull String json) {
        TransitionList2 list = new TransitionList2(JsonHelper.INSTANCE.parseArray(json));
        return list;
    }
}
