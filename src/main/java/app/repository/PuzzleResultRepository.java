/*
 * Connects Puzzle2 records to the user_puzzle_results table through UserFeatureItemRepository,
 * scoped to one organisation level, user and feature. Each stored value is parsed as a single JSON
 * object.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.Puzzle2;

public final class PuzzleResultRepository extends UserFeatureItemRepository<Puzzle2> {
    public PuzzleResultRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        // userId is the only argument this constructor does not check for null.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    public Puzzle2 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new Puzzle2(JsonHelper.INSTANCE.parseObject(json));
    }

    @Override
    protected String getTableName() {
        // The organisation level turns the base name into the table name it uses.
        return getLevel().getTableName("user_puzzle_results");
    }
}
