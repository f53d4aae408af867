/*
 * Shows each topic of a provider's responses as a card with a title, a score and a nested list of
 * answers. onBindViewHolder hands the QuizTopic to the holder's bind, which fills the text fields
 * and attaches a fresh FeedbackTopicAnswersAdapter to the row's inner RecyclerView.
 * FeedbackCycleFragment creates a new adapter of this kind on each successful load.
 */
package feedback.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.FeedbackFeature;

import app.config.OrganisationLevel;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.EntryList;
import io.aida.plato.models.User2;
import io.aida.plato.models.QuizTopic;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import util.ListUtils;

import views.ViewIds;

public final class FeedbackTopicResponsesAdapter
        extends RecyclerView.Adapter<FeedbackTopicResponsesAdapter.TopicResponseViewHolder> {

    private final Context context;
    private final String featureId;
    /**
     * Backing list; one card for each QuizTopic, in list order.
     */
    private final EntryList feedbackTopicResponses;
    private final OrganisationLevel level;

    private final LayoutInflater inflater;
    private final ThemeHelper cardHelper;

    public FeedbackTopicResponsesAdapter(
            Context context,
            String featureId,
            User2 currentUser,
            EntryList feedbackTopicResponses,
            OrganisationLevel level
    ) {
        this.context = context;
        this.featureId = featureId;
        this.feedbackTopicResponses = feedbackTopicResponses;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ThemeHelper(context, level);
        new FeedbackFeature(context, featureId, level);
    }

    @Override
    public int getItemCount() {
        return feedbackTopicResponses.size();
    }

    @Override
    public void onBindViewHolder(TopicResponseViewHolder holder, int position) {
        QuizTopic feedbackTopicResponse = feedbackTopicResponses.get(position);
        // All per-row work lives in the holder's bind.
        holder.bind(feedbackTopicResponse);
    }

    @Override
    public TopicResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feedback_topic_response, parent, false);
        return new TopicResponseViewHolder(view);
    }

    public final class TopicResponseViewHolder extends BaseViewHolder {
        private LinearLayoutManager layoutManager;
        private FeedbackTopicAnswersAdapter answersAdapter;

        public TopicResponseViewHolder(View itemView) {
            super(itemView);
            styleCards();
        }

        public final void bind(QuizTopic feedbackTopicResponse) {
            ((TextView) itemView.findViewById(ViewIds.title)).setText(feedbackTopicResponse.getTitle());
            ((TextView) itemView.findViewById(ViewIds.score)).setText(feedbackTopicResponse.getScore());
            // A new answers adapter and layout manager are made on every bind, so a reused holder
            // never keeps the answers of the topic it showed before.
            answersAdapter =
                new FeedbackTopicAnswersAdapter(
                    context,
                    feedbackTopicResponse.getAnswers(),
                    level
                );
            // The inner list also gets setHasFixedSize, and its adapter is attached directly,
            // without the wrapAdapter step the fragments use for the outer list.
            layoutManager = new LinearLayoutManager(context);
            ((RecyclerView) itemView.findViewById(ViewIds.recycler)).setLayoutManager(layoutManager);
            ((RecyclerView) itemView.findViewById(ViewIds.recycler)).setHasFixedSize(true);
            ((RecyclerView) itemView.findViewById(ViewIds.recycler)).setAdapter(answersAdapter);
        }

        public void styleCards() {
            // Runs once per holder from the constructor: the title is styled with the card and the
            // score with the score panel.
            cardHelper.styleCardWithAccentText(
                (RelativeLayout) itemView.findViewById(ViewIds.card), ListUtils.emptyList(),
                ListUtils.listOf((TextView) itemView.findViewById(ViewIds.title))
            );
            cardHelper.styleCard(
                (LinearLayout) itemView.findViewById(ViewIds.scoreLayout), ListUtils.emptyList(),
                ListUtils.listOf((TextView) itemView.findViewById(ViewIds.score))
            );
        }
    }
}
