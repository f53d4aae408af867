/*
 * Feature repository for "team_leaderboards". FeatureRepository handles storage and lookup, and
 * this subclass only names the entity and supplies the empty default and the parser.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;

import io.aida.plato.models.PostList11;

import org.jetbrains.annotations.NotNull;

/**
 * Holds "team_leaderboards" as a JSON array parsed into PostList11. createDefault returns a new
 * empty PostList11 on each call.
 */
public final class TeamLeaderboardsRepository extends FeatureRepository<PostList11> {

    public TeamLeaderboardsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "team_leaderboards";
    }

    @Override
    protected PostList11 createDefault() {
        return new PostList11();
    }

    @Override
    public PostList11 fromJson(@NotNull String json) {
        // Uses Json.INSTANCE.parseArray here, so the stored text must be a JSON array.
        return new PostList11(Json.INSTANCE.parseArray(json));
    }
}
