/*
 * Renders one survey as a themed card in the survey list and opens that survey when the card is
 * tapped. The constructor styles the fixed parts of the card once and installs the click handler.
 * bind then fills in the title, time and status for the current item. The status starts as open
 * and, for a logged-in user, the locally stored answers can replace it with completed, closed or
 * in progress. Closed surveys are dimmed, and surveys that allow anonymous answers show how many
 * of their stored responses have synced.
 */
package app.survey;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.OrganisationLevel;
import app.engagement.EngagementViewHolder;
import app.feature.SurveyRepository;
import app.feature.SurveySyncRepository;
import app.feature2.FeatureItemFactory;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.UiUtils;
import app.views.ViewIds;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.EngagementItem;
import io.aida.plato.models.SurveyAnswers;
import io.aida.plato.models.PostList9;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class SurveyViewHolder extends EngagementViewHolder {
    /**
     * Local answer store for this feature, read during bind to work out the status label.
     */
    private final SurveyRepository repository;

    public SurveyViewHolder(Context context, OrganisationLevel level, String featureId,
                            View itemView, ThemeHelper themer, StringResolver localiser) {
        super(context, level, featureId, itemView, themer, localiser);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(itemView, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        this.repository = new SurveyRepository(context, featureId, level);
        // setupViews runs once per holder, so bind only has to set the content that depends on the
        // item.
        this.setupViews();
        SurveyViewHolder y_ = this;
        // getPrizes is read when the card is clicked, not when the listener is made, so a recycled
        // holder opens the survey it was bound to last. Surveys that allow anonymous answers open
        // directly; otherwise the launch is passed to AuthGuard.requireLogin as a callback.
        itemView.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(y_, "this$0");
            Intrinsics.checkNotNullParameter(context, "$context");
            Intrinsics.checkNotNullParameter(level, "$level");
            Intrinsics.checkNotNullParameter(featureId, "$featureId");
            if (y_.getPrizes().isAnonymousAllowed()) {
                y_.launchSurvey(context, level, featureId);
            } else {
                AuthGuard.requireLogin(context, level, () -> {
                    Intrinsics.checkNotNullParameter(y_, "this$0");
                    Intrinsics.checkNotNullParameter(context, "$context");
                    Intrinsics.checkNotNullParameter(level, "$level");
                    Intrinsics.checkNotNullParameter(featureId, "$featureId");
                    y_.launchSurvey(context, level, featureId);
                });
            }
        });
    }

    private void launchSurvey(Context context, OrganisationLevel level, String featureId) {
        // Opens the survey through a forced item intent keyed by its identity and the Surveys
        // type.
        context.startActivity(FeatureItemFactory.instance.createForcedItemIntent(context, level, featureId, getPrizes().getIdentity(), "Surveys"));
    }

    @Override
    public void bind(EngagementItem engagementItem) {
        Intrinsics.checkNotNullParameter(engagementItem, "engagementItem");
        // Stores the item on the base holder before any view is filled from it.
        this.setEngagementItem(engagementItem);
        TextView synced = (TextView)this.itemView.findViewById(ViewIds.heading);
        // The heading is hidden on every bind, so setHeading must be called after bind for a row
        // that should show one.
        synced.setVisibility(View.GONE);
        TextView time = (TextView)this.itemView.findViewById(ViewIds.title);
        time.setText(this.getPrizes().getTitle());
        TextView reward1 = (TextView)this.itemView.findViewById(ViewIds.time);
        reward1.setText(this.getPrettyTime().format(this.getPrizes().getTime()));
        TextView reward2 = (TextView)this.itemView.findViewById(ViewIds.status);
        // Open is the default label, and the logged-in block below may overwrite it.
        reward2.setText(this.getLocaliser().getString("surveys.labels.open"));
        SurveyViewHolder y_ = this;
        // Runs only for a logged-in user and loads or creates the stored answers for this survey.
        // The branch order sets which label wins: completed beats closed, and in progress needs at
        // least one key in the answers object on an open, incomplete survey. For example, an
        // incomplete open survey with two answered keys shows in progress, and with zero keys it
        // keeps open.
        AuthGuard.ifLoggedIn(this.getContext(), this.getLevel(), () -> {
            Intrinsics.checkNotNullParameter(y_, "this$0");
            SurveyAnswers answers = y_.repository.findOrCreateSurvey(y_.getPrizes().getIdentity());
            JSONObject optionsMap = answers.getSurveyAnswers();
            ((TextView)y_.itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
            Boolean complete = answers.getComplete();
            // A stored record with no completion value throws here instead of counting as
            // incomplete.
            Intrinsics.checkNotNull(complete);
            if (complete) {
                ((TextView)y_.itemView.findViewById(ViewIds.status)).setText(y_.getLocaliser().getString("surveys.labels.completed"));
            } else if (y_.getPrizes().isClosed()) {
                ((TextView)y_.itemView.findViewById(ViewIds.status)).setText(y_.getLocaliser().getString("surveys.labels.closed"));
            } else if (optionsMap.length() != 0 && !y_.getPrizes().isClosed() && !answers.getComplete()) {
                ((TextView)y_.itemView.findViewById(ViewIds.status)).setText(y_.getLocaliser().getString("surveys.labels.in_progress"));
            }
        });
        // Alpha is set in both branches because holders are reused, and a recycled card that was
        // dimmed would otherwise stay at 0.8.
        if (this.getPrizes().isClosed()) {
            View container = this.itemView.findViewById(ViewIds.container);
            container.setAlpha(0.8f);
        } else {
            this.itemView.findViewById(ViewIds.container).setAlpha(1f);
        }
        if (this.getPrizes().isAnonymousAllowed()) {
            TextView thisSyncInfo = (TextView)this.itemView.findViewById(ViewIds.sync_info);
            thisSyncInfo.setVisibility(View.VISIBLE);
            // A new sync repository is built on every bind for surveys that allow anonymous
            // answers.
            SurveySyncRepository repository = new SurveySyncRepository(this.getContext(), this.getFeatureId(), this.getLevel());
            PostList9 items = repository.findItem(this.getPrizes().getIdentity());
            // The label counts flagged items as not yet synced: with 5 stored responses and 2
            // flagged it reads 3 / 5 Synced.
            int total = items.size();
            int unsynced = items.countFlagged();
            String completed = (total - unsynced) + " / " + total + " Synced";
            thisSyncInfo.setText(completed);
        } else {
            ((TextView)this.itemView.findViewById(ViewIds.sync_info)).setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the time row's space, so the card's height does not change.
     */
    public final void hideSubtitle() {
        ((TextView)itemView.findViewById(ViewIds.time)).setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the heading with the given text; bind hides it again on the next bind.
     */
    public final void setHeading(String heading) {
        Intrinsics.checkNotNullParameter(heading, "heading");
        ((TextView)this.itemView.findViewById(ViewIds.heading)).setVisibility(View.VISIBLE);
        ((TextView)this.itemView.findViewById(ViewIds.heading)).setText(heading);
    }

    /**
     * Called once from the constructor and styles only parts that do not depend on the item: card
     * and text theming, the accent-tinted icon, the clear heading background, the localised action
     * label and the status outline.
     */
    public void setupViews() {
        ThemeHelper themer = this.getThemer();
        View container = this.itemView.findViewById(ViewIds.container);
        // These five text views get the accent text styling of the card, in this order.
        List viewList = CollectionsKt.listOf(((TextView)this.itemView.findViewById(ViewIds.action)), (TextView)this.itemView.findViewById(ViewIds.title), (TextView)this.itemView.findViewById(ViewIds.time), (TextView)this.itemView.findViewById(ViewIds.status), (TextView)this.itemView.findViewById(ViewIds.heading));
        themer.styleCardWithAccentText((LinearLayout)container, viewList, new ArrayList());
        ((AspectImageView)this.itemView.findViewById(ViewIds.icon)).setImageBitmap(UiUtils.getTintedBitmap(this.getContext(), R.drawable.surveys, this.getThemer().getAccentTextColor()));
        ((TextView)this.itemView.findViewById(ViewIds.heading)).setBackgroundColor(this.getThemer().getClearColor());
        ((TextView)this.itemView.findViewById(ViewIds.action)).setText(this.getLocaliser().getString("surveys.action"));
        ThemeHelper themer2 = this.getThemer();
        TextView status = (TextView)this.itemView.findViewById(ViewIds.status);
        // The outlined style is applied after the card styling, so the status label ends with the
        // outline treatment.
        themer2.styleOutlinedLabel(status);
    }

}
