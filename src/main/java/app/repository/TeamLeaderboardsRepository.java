package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.Json;

import io.aida.plato.models.TeamList;

import org.jetbrains.annotations.NotNull;

/**
 * Holds "team_leaderboards" as a JSON array parsed into TeamList. createDefault returns a new
 * empty TeamList on each call.
 */
public final class TeamLeaderboardsRepository extends FeatureRepository<TeamList> {

    public TeamLeaderboardsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level) {
        super(context, featureId, level);
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "team_leaderboards";
    }

    @Override
    protected TeamList createDefault() {
        return new TeamList();
    }

    @Override
    public TeamList fromJson(@NotNull String json) {
        return new TeamList(Json.INSTANCE.parseArray(json));
    }
}
