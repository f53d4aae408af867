/*
 * Feature repository for puzzle results, scoped by attendee identity and feature id. The local
 * store is named by its full package because it shares this class's simple name.
 */
package app.feature;

import android.content.Context;

import app.sync.FeatureRepository;

import io.aida.plato.models.Puzzle2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public final class PuzzleResultRepository extends FeatureRepository<Puzzle2> {
    public PuzzleResultRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new app.repository.PuzzleResultRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override // app.sync.FeatureRepository
    public String endpointFor(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("/puzzles/%s/puzzle_results", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // Unlike attendances, the item id picks the URL: puzzle "z3" gives
        // "/puzzles/z3/puzzle_results" under the feature id.
        return level.featureJsonUrl(featureId, format);
    }
}
