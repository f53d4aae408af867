/*
 * Stores a PostList4 under "job_state_jobs". ItemFeatureRepository scopes it by an item id as well
 * as feature and organisation level. Stored text is parsed as a JSON array, and a new empty
 * PostList4 stands in when nothing is stored.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.ItemFeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.PostList4;

import org.jetbrains.annotations.NotNull;

public final class JobStateJobsRepository extends ItemFeatureRepository<PostList4> {
    public JobStateJobsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level, @NotNull String itemId) {
        super(context, featureId, level, itemId);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "job_state_jobs";
    }

    @Override
    protected PostList4 createDefault() {
        PostList4 list = new PostList4();
        return list;
    }

    @Override
    public PostList4 fromJson(@NotNull String json) {
        return new PostList4(JsonHelper.INSTANCE.parseArray(json));
    }
}
