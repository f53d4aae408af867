/*
 * Stores one JobModel for a feature under "job_states" through FeatureRepository. The stored text
 * is parsed as a JSON object. When nothing is stored, createDefault wraps an empty JSONObject, so
 * callers get a JobModel instead of null.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.JobModel;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class JobStatesRepository extends FeatureRepository<JobModel> {

    public JobStatesRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "job_states";
    }

    @Override
    protected JobModel createDefault() {
        return new JobModel(new JSONObject());
    }

    @Override
    public JobModel fromJson(@NotNull String json) {
           // Expects object text; array text would not fit this parser.
           return new JobModel(JsonHelper.INSTANCE.parseObject(json));
    }
}
