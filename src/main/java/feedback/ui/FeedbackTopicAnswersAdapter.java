/*
 * Shows the question and answer pairs of one feedback topic as cards, one for each QuestionAnswer
 * in the given SponsorList. FeedbackTopicResponsesAdapter builds one for the nested list inside
 * each topic row, and it only reads the list it was given.
 */
package feedback.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import io.aida.plato.components.LinkifyTextView;
import io.aida.plato.models.QuestionAnswer;
import io.aida.plato.models.SponsorList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import util.ListUtils;

import views.ViewIds;

public final class FeedbackTopicAnswersAdapter
        extends RecyclerView.Adapter<FeedbackTopicAnswersAdapter.AnswerViewHolder> {

    private final Context context;
    /**
     * Backing list; its size is the row count and rows follow its order.
     */
    private final SponsorList feedbackTopicAnswers;
    private final OrganisationLevel level;

    private final LayoutInflater inflater;
    private final ThemeHelper cardHelper;

    public FeedbackTopicAnswersAdapter(
            Context context,
            SponsorList feedbackTopicAnswers,
            OrganisationLevel level
    ) {
        this.context = context;
        this.feedbackTopicAnswers = feedbackTopicAnswers;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ThemeHelper(context, level);
    }

    @Override
    public int getItemCount() {
        return feedbackTopicAnswers.size();
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // position indexes straight into the list, so the list must not change size while it is
        // shown, or getItemCount and this lookup disagree.
        QuestionAnswer answer = feedbackTopicAnswers.get(position);
        ((TextView) holder.itemView.findViewById(ViewIds.questionText)).setText(answer.getQuestion());
        ((LinkifyTextView) holder.itemView.findViewById(ViewIds.answerText)).setText(answer.getAnswer());
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feedback_question_answers_card, parent, false);
        return new AnswerViewHolder(view);
    }

    public final class AnswerViewHolder extends BaseViewHolder {

        public AnswerViewHolder(View itemView) {
            super(itemView);
            // Styled once when the holder is created; binds only change text, so a reused holder
            // keeps its style.
            styleViews();
        }

        public void styleViews() {
            // The answer and the question go into separate lists, so the two texts on the same
            // card can be styled differently.
            cardHelper.styleCardWithAccentText(
                (LinearLayout) itemView.findViewById(ViewIds.card),
                ListUtils.listOf((LinkifyTextView) itemView.findViewById(ViewIds.answerText)),
                ListUtils.listOf((TextView) itemView.findViewById(ViewIds.questionText))
            );
        }
    }
}
