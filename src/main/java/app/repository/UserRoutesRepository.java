/*
 * Feature repository for "user_routes" that holds a single RouteSummary parsed from a JSON object.
 * When nothing is stored, createDefault wraps an empty JSONObject, so callers receive a
 * RouteSummary instead of null.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.RouteSummary;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class UserRoutesRepository extends FeatureRepository<RouteSummary> {

    public UserRoutesRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "user_routes";
    }

    @Override
    protected RouteSummary createDefault() {
        return new RouteSummary(new JSONObject());
    }

    @Override
    public RouteSummary fromJson(@NotNull String json) {
        return  new RouteSummary(JsonHelper.INSTANCE.parseObject(json));
    }
}
