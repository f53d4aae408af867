/*
 * Lists the feedback providers of one cycle, each row showing a name label and a score, and opens
 * FeedbackProviderResponsesModalActivity for the tapped provider. onBindViewHolder stores the
 * row's provider in its ProviderViewHolder, and the click listener, set up once in the holder's
 * constructor, reads that field back, so a click uses the provider from the latest bind. Feature
 * id, cycle and level are fixed per adapter and go into every Intent.
 */
package feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feature.FeedbackFeature;

import app.util.IntentExtrasBuilder;

import app.config.OrganisationLevel;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import io.aida.plato.activities.feedback.feedback_providers.FeedbackProviderResponsesModalActivity;
import io.aida.plato.models.FeedbackScore;
import io.aida.plato.models.User2;
import io.aida.plato.models.Session3;
import io.aida.plato.models.SpeakerList;
import io.aida.plato.models.UserItem2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Objects;

import util.ListUtils;

import views.ViewIds;

public final class FeedbackProvidersAdapter
        extends RecyclerView.Adapter<FeedbackProvidersAdapter.ProviderViewHolder> {

    private final Context context;
    private final String featureId;
    private final User2 currentUser;
    private final Session3 feedbackCycle;
    /**
     * Backing list; its size is the row count and rows follow its order.
     */
    private final SpeakerList feedbackProviders;
    private final OrganisationLevel level;

    private final LayoutInflater inflater;
    /**
     * One helper shared by every holder for card styling.
     */
    private final ThemeHelper cardHelper;

    public FeedbackProvidersAdapter(
            Context context,
            String featureId,
            User2 currentUser,
            Session3 feedbackCycle,
            SpeakerList feedbackProviders,
            OrganisationLevel level
    ) {
        this.context = context;
        this.featureId = featureId;
        this.currentUser = currentUser;
        this.feedbackCycle = feedbackCycle;
        this.feedbackProviders = feedbackProviders;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ThemeHelper(context, level);
        new FeedbackFeature(context, featureId, level);
    }

    @Override
    public int getItemCount() {
        return feedbackProviders.size();
    }

    @Override
    public void onBindViewHolder(ProviderViewHolder holder, int position) {
        // Only the current user's own row shows a real name; every other row gets a label built
        // from its position, so position 2 reads "Feedback Provider 2". Ids are compared with
        // Objects.equals, so two null ids also count as a match.
        FeedbackScore feedbackProvider = feedbackProviders.get(position);
        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(
            Objects.equals(feedbackProvider.getFeedbackProvider().getUser().getId(), currentUser.getId())
                ? feedbackProvider.getFeedbackProvider().getUser().getFullName()
                : "Feedback Provider " + position);

        ((TextView) holder.itemView.findViewById(ViewIds.score)).setText(feedbackProvider.getScore());
        // Must run on every bind because holders are reused and the click listener reads this
        // field rather than the list.
        holder.setProvider(feedbackProvider.getFeedbackProvider());
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feedback_provider, parent, false);
        return new ProviderViewHolder(view);
    }

    public final class ProviderViewHolder extends BaseViewHolder {
        private UserItem2 provider;

        public ProviderViewHolder(View itemView) {
            super(itemView);
            // Styling runs once per holder, here in the constructor, not on each bind.
            styleCard();
            itemView.setOnClickListener(view -> {
                UserItem2 selectedProvider = getProvider();
                // The field is null until the first bind, so a tap on a row that was never bound
                // does nothing.
                if (selectedProvider != null) {
                    Intent intent = new Intent(context, FeedbackProviderResponsesModalActivity.class);
                    // The cycle and provider travel as their toString() strings under
                    // "feedback_cycle" and "feedback_provider", the keys
                    // FeedbackCycleFragment.onCreate parses with JsonHelper.
                    new IntentExtrasBuilder(intent)
                        .putLevel(level)
                        .putString("feature_id", featureId)
                        .putString("feedback_cycle", feedbackCycle.toString())
                        .putString("feedback_provider", selectedProvider.toString())
                        .applyExtras();

                    // The Intent is built even when context is null; only the start is skipped.
                    if (context != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }

        public final UserItem2 getProvider() {
            return provider;
        }

        public final void setProvider(UserItem2 provider) {
            this.provider = provider;
        }

        /**
         * The title is styled together with the card, and the score together with the score panel.
         */
        public void styleCard() {
            cardHelper.styleCardWithAccentText(
                (RelativeLayout) itemView.findViewById(ViewIds.card),
                ListUtils.listOf((TextView) itemView.findViewById(ViewIds.title)),
                ListUtils.emptyList()
            );
            cardHelper.styleCard(
                (LinearLayout) itemView.findViewById(ViewIds.scoreLayout), ListUtils.emptyList(),
                ListUtils.listOf((TextView) itemView.findViewById(ViewIds.score))
            );
        }
    }
}
