/*
 * Supplies puzzle cards to a RecyclerView. Each new holder gets a freshly inflated puzzle_card
 * view plus the adapter's context, level and feature id. Each bind takes the puzzle at that
 * position from the card list and passes it to the holder's bind. One ThemeHelper and one
 * StringResolver are built in the constructor for the level and shared by every holder, so theming
 * and string lookup are not rebuilt for each row.
 */
package app.puzzle2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.OrganisationLevel;

import app.feed.ComparableListAdapter;

import io.aida.plato.app.R;
import io.aida.plato.models.CardList;
import io.aida.plato.models.EngagementItem;
import io.aida.plato.models.Puzzle;

import kotlin.jvm.internal.Intrinsics;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

public final class PuzzleListAdapter extends ComparableListAdapter<Puzzle, PuzzleViewHolder> {
    private final Context context;
    private final CardList puzzles;
    private final OrganisationLevel level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ThemeHelper themer;
    private final StringResolver localiser;

    public PuzzleListAdapter(Context context, CardList puzzles, OrganisationLevel level, String featureId) {
        super(puzzles);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(puzzles, "puzzles");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        this.context = context;
        this.puzzles = puzzles;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
        this.themer = new ThemeHelper(context, level);
        this.localiser = new StringResolver(context, level);
    }

    @Override
    public void onBindViewHolder(PuzzleViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Reads from the same CardList that was passed to the superclass. The cast needs each
        // entry to be an EngagementItem, and a null entry throws before bind is reached.
        Object obj = this.puzzles.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "puzzles[position]");
        holder.bind((EngagementItem) obj);
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = this.context;
        OrganisationLevel organisationLevel = this.level;
        String str = this.featureId;
        // attachToRoot is false because the RecyclerView attaches the card itself; the parent is
        // passed only so the card's layout parameters are resolved against it.
        View inflate = this.inflater.inflate(R.layout.puzzle_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.puzzle_card, parent, false)");
        return new PuzzleViewHolder(context, organisationLevel, str, inflate, this.themer, this.localiser);
    }
}
