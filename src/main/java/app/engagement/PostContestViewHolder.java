/*
 * View holder for a post contest card in the engagement list. The constructor styles the labels
 * once and makes the whole card open the contest page. bind fills the card from the bound item's
 * schedule: status, start time, title and optional cover. It also sets an icon and label for the
 * contest kind.
 */
package app.engagement;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.config.OrganisationLevel;
import app.feature2.FeatureItemFactory;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.UiUtils;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.EngagementItem;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;

import views.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class PostContestViewHolder extends EngagementViewHolder {

    /**
     * Styling and the click listener are set once per holder. bind only updates content.
     */
    public PostContestViewHolder(Context context, OrganisationLevel level, String featureId, View view, ThemeHelper themer, StringResolver localiser) {
        super(context, level, featureId, view, themer, localiser);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        setupLabels();
        itemView.setOnClickListener(v -> openContestPage(context, level, featureId, this, v));
    }

    private static void openContestPage(Context context, OrganisationLevel level, String featureId, PostContestViewHolder holder, View v) {
        // Opens the item through a forced-item intent with type "PostContest" and the id of the
        // schedule the holder currently shows.
        context.startActivity(FeatureItemFactory.instance.createForcedItemIntent(context, level, featureId, holder.getSchedule().getId(), "PostContest"));
    }

    @Override
    public void bind(EngagementItem engagementItem) {
        Intrinsics.checkNotNullParameter(engagementItem, "engagementItem");
        // The item is stored before the fields below are filled from getSchedule().
        setEngagementItem(engagementItem);

        ((TextView) itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("post_contests.labels.open"));
        ((TextView) itemView.findViewById(ViewIds.time)).setText(getPrettyTime().format(getSchedule().getStartTime()));
        ((TextView) itemView.findViewById(ViewIds.post_contest_title)).setText(getSchedule().getTitle());

        // Cards without a cover hide the cover view. Cards with a cover make it visible again,
        // since holders are reused.
        if (!getSchedule().hasCover()) {
            ((CoverImageView) itemView.findViewById(ViewIds.cover)).setVisibility(View.GONE);
        } else {
            ((CoverImageView) itemView.findViewById(ViewIds.cover)).setVisibility(View.VISIBLE);
            ((CoverImageView) itemView.findViewById(ViewIds.cover)).setCover(getSchedule().getCover());
        }

        // The status text first reads "open". A closed schedule replaces it with "closed" and
        // forces the label visible.
        if (getSchedule().isClosed()) {
            ((TextView) itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("post_contests.labels.closed"));
        }

        // These three checks are independent. If several match, the last one wins, so photo
        // overrides video and video overrides caption. If none match, the icon and label stay as
        // they were.
        if (getSchedule().isCaptionContest()) {
            ((AspectImageView) itemView.findViewById(ViewIds.post_contest_icon)).setImageBitmap(UiUtils.getTintedBitmap(getContext(), R.drawable.social, getThemer().getAccentTextColor()));
            ((TextView) itemView.findViewById(ViewIds.post_contest_label)).setText(getLocaliser().getString("post_contests.labels.caption_contest"));
        }

        if (getSchedule().isVideoContest()) {
            ((AspectImageView) itemView.findViewById(ViewIds.post_contest_icon)).setImageBitmap(UiUtils.getTintedBitmap(getContext(), R.drawable.film, getThemer().getAccentTextColor()));
            ((TextView) itemView.findViewById(ViewIds.post_contest_label)).setText(getLocaliser().getString("post_contests.labels.video_contest"));
        }

        if (getSchedule().isPhotoContest()) {
            ((AspectImageView) itemView.findViewById(ViewIds.post_contest_icon)).setImageBitmap(UiUtils.getTintedBitmap(getContext(), R.drawable.gallery, getThemer().getAccentTextColor()));
            ((TextView) itemView.findViewById(ViewIds.post_contest_label)).setText(getLocaliser().getString("post_contests.labels.photo_contest"));
        }

        AuthGuard.ifLoggedIn(getContext(), getLevel(), () -> { });
    }

    /**
     * The kind label, title and status get accent text, and the status label also gets an outlined
     * style.
     */
    public void setupLabels() {
        getThemer().styleCardWithAccentText(itemView, Arrays.asList((TextView) itemView.findViewById(ViewIds.post_contest_label), (TextView) itemView.findViewById(ViewIds.post_contest_title), (TextView) itemView.findViewById(ViewIds.status)), new ArrayList<>());
        getThemer().styleOutlinedLabel((TextView) itemView.findViewById(ViewIds.status));
    }

}
