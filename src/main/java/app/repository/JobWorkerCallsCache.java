/*
 * Stores per-user ItemReference2 entries for a feature, with their JSON parsed as single objects,
 * in a table whose name the organisation level derives.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemReference2;

import org.jetbrains.annotations.NotNull;

public final class JobWorkerCallsCache extends UserFeatureItemRepository<ItemReference2> {
    public JobWorkerCallsCache(Context context, OrganisationLevel level, String userId, String featureId) {
        // The constructor takes level, user and feature in a different order from the feature
        // caches.
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        // The table name is not fixed; it comes from the level, built from the base name
        // "user_job_worker_calls".
        return getLevel().getTableName("user_job_worker_calls");
    }

    @NotNull
    @Override
    public ItemReference2 fromJson(@NotNull String json) {
        return new ItemReference2(JsonHelper.INSTANCE.parseObject(json));
    }
}
