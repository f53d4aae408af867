/*
 * Renders one puzzle card and opens that puzzle when the card is tapped. Theming, the icon and the
 * fixed label are applied once in the constructor. bind then fills the title, time, cover and
 * status for whichever item the recycled holder now shows. The status text is written in the order
 * open, closed, completed, so the last matching state wins.
 */
package app.puzzle2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.config.OrganisationLevel;

import app.engagement.EngagementViewHolder;

import app.feature.PuzzleResultRepository;

import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.EngagementItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.feature2.FeatureItemFactory;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.AuthGuard;
import app.util.UiUtils;

import views.ViewIds;

public final class PuzzleViewHolder extends EngagementViewHolder {
    /**
     * This holder's result repository for the feature and level; a non-null findItem for the
     * puzzle id marks the puzzle as completed.
     */
    private final PuzzleResultRepository completionStatus;

    @Override
    public void bind(final EngagementItem engagementItem) {
        Intrinsics.checkNotNullParameter(engagementItem, "engagementItem");
        // The item is stored first; the view fields below are then filled from getMedia().
        setEngagementItem(engagementItem);
        ((TextView) this.itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("puzzles.labels.open"));
        ((TextView) this.itemView.findViewById(ViewIds.time)).setText(getPrettyTime().format(getMedia().getTime()));
        ((TextView) this.itemView.findViewById(ViewIds.puzzle_title)).setText(getMedia().getTitle());
        // Visibility is set on both branches, so a recycled holder never keeps the cover state of
        // its previous item.
        if (!getMedia().hasCoverImages()) {
            ((CoverImageView) this.itemView.findViewById(ViewIds.cover)).setVisibility(View.GONE);
        } else {
            ((CoverImageView) this.itemView.findViewById(ViewIds.cover)).setVisibility(View.VISIBLE);
            ((CoverImageView) this.itemView.findViewById(ViewIds.cover)).setCover(getMedia().getCoverImages());
        }
        // Replaces the open text; a closed puzzle keeps this text unless the completed check below
        // overwrites it.
        if (getMedia().isClosed()) {
            ((TextView) this.itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
            ((TextView) this.itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("puzzles.labels.closed"));
        }

        // The completed check is handed to AuthGuard.ifLoggedIn; whenever it runs, it overwrites
        // both earlier status texts.
        AuthGuard.ifLoggedIn(getContext(), getLevel(), () -> showCompletedLabel(this));
    }

    /**
     * With no result record for the bound puzzle's id, the status left by bind stays as it is.
     */
    private static void showCompletedLabel(PuzzleViewHolder holder) {
        if (holder.completionStatus.findItem(holder.getMedia().getId()) != null) {
            ((TextView) holder.itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
            ((TextView) holder.itemView.findViewById(ViewIds.status)).setText(holder.getLocaliser().getString("puzzles.labels.completed"));
        }
    }

    public PuzzleViewHolder(final Context context, final OrganisationLevel level, final String featureId, View view, final ThemeHelper themer, StringResolver localiser) {
        super(context, level, featureId, view, themer, localiser);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");

        this.completionStatus = new PuzzleResultRepository(context, featureId, level);

        // Theming, the icon and the action label depend only on the view, not the item, so they
        // are applied once here rather than on every bind.
        this.setUpViews();
        // The listener is attached once, but openPuzzle reads holder.getMedia() at tap time, so a
        // recycled holder opens the item it currently shows.
        itemView.setOnClickListener(arg -> openPuzzle(context, level, featureId, this, arg));
    }

    private static void openPuzzle(Context context, OrganisationLevel level, String featureId, PuzzleViewHolder holder, View it) {
        // The intent is built for this level and feature, carrying the bound item's id and the
        // type name Puzzle.
        context.startActivity(FeatureItemFactory.instance.createForcedItemIntent(context, level, featureId, holder.getMedia().getId(), "Puzzle"));
    }

    public void setUpViews() {
        ThemeHelper themer = this.getThemer();
        View itemView = this.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        List elements = Arrays.asList(
                (TextView) this.itemView.findViewById(ViewIds.puzzle_label),
                (TextView) this.itemView.findViewById(ViewIds.puzzle_title),
                (TextView) this.itemView.findViewById(ViewIds.status));
        Intrinsics.checkNotNullExpressionValue(elements, "asList(itemView.puzzle_label, itemView.puzzle_title, itemView.status)");
        themer.themeCard(itemView, elements, new ArrayList());
        ((AspectImageView) this.itemView.findViewById(ViewIds.puzzle_icon)).setImageBitmap(UiUtils.getTintedBitmap(getContext(), R.drawable.puzzle, getThemer().getIconColor()));
        ((TextView) this.itemView.findViewById(ViewIds.puzzle_label)).setText(getLocaliser().getString("puzzles.action"));
        ThemeHelper themerHelper = getThemer();
        TextView status = (TextView) this.itemView.findViewById(ViewIds.status);
        Intrinsics.checkNotNullExpressionValue(status, "itemView.status");
        themerHelper.themeStatus(status);
    }
}
