/*
 * RecyclerView adapter that shows one card per entry of a TopicScoreList, each with the topic name
 * and two scores. The constructor caches a LayoutInflater and builds a ThemeHelper from the
 * context and level. Each TopicViewHolder styles its card once when it is created, so
 * onBindViewHolder only sets the texts when a holder is reused for another position.
 */
package app.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import collections.CollectionUtils2;
import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.TopicScore;
import io.aida.plato.models.TopicScoreList;
import io.aida.plato.app.R;

import java.util.List;

import app.resources.ViewIds;

public final class FeedbackTopicAdapter extends RecyclerView.Adapter<FeedbackTopicAdapter.TopicViewHolder> {
    /**
     * All three arguments must be non-null; the inflater and the themer are created once here and
     * shared by every holder.
     */
    public FeedbackTopicAdapter(Context context, TopicScoreList feedbackTopicAverageScores, OrganisationLevel level) {
        super();
        Intrinsics.checkNotNullParameter((Object) context, "context");
        Intrinsics.checkNotNullParameter((Object) feedbackTopicAverageScores, "feedbackTopicAverageScores");
        Intrinsics.checkNotNullParameter((Object) level, "level");
        this.context = context;
        this.feedbackTopicAverageScores = feedbackTopicAverageScores;
        this.level = level;
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
        this.inflater = inflater;
        this.themer = new ThemeHelper(context, level);
    }



    private final LayoutInflater inflater;

    private final Context context;

    private final TopicScoreList feedbackTopicAverageScores;

    private final OrganisationLevel level;

    private final ThemeHelper themer;

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter((Object) parent, "parent");
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // lets the card's layout parameters apply.
        View view = this.inflater.inflate(R.layout.my_topic_result_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.my_topic_result_card, parent, false)");
        return new TopicViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so an empty list shows no cards.
        return this.feedbackTopicAverageScores.size();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter((Object) holder, "holder");
        // The element is fetched as Object and cast; a null element fails the check below with an
        // exception.
        Object item = this.feedbackTopicAverageScores.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "feedbackTopicAverageScores.get(position)");
        TopicScore topicScore = (TopicScore) item;
        // Only the texts are set per position; the styling stays as it was applied when the holder
        // was created.
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(ViewIds.topic_name)).setText(topicScore.getTopicName());
        itemView = holder.itemView;
        ((TextView) itemView.findViewById(ViewIds.topic_my_score)).setText(topicScore.getMyScore());
        itemView = holder.itemView;
        ((TextView) itemView.findViewById(ViewIds.topic_self_score)).setText(topicScore.getSelfScore());
    }

    /**
     * Inner class, so each holder can reach the adapter's shared themer.
     */
    public final class TopicViewHolder extends BaseViewHolder {
        public TopicViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter((Object) FeedbackTopicAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter((Object) itemView, "itemView");
            // Styling runs in the constructor, once per created view and not on each bind.
            this.bindViews();
        }

        public void bindViews() {
            ThemeHelper themer = FeedbackTopicAdapter.this.themer;
            RelativeLayout card = (RelativeLayout) this.itemView.findViewById(ViewIds.card);
            Intrinsics.checkNotNullExpressionValue(card, "itemView.card");
            // The card uses the accent variant, with topic_name as its only text and an empty
            // second list.
            themer.styleCardWithAccentText(card, CollectionUtils2.singletonList((TextView) this.itemView.findViewById(ViewIds.topic_name)), CollectionUtils2.emptyList());
            themer = FeedbackTopicAdapter.this.themer;
            LinearLayout scoreLayout = (LinearLayout) this.itemView.findViewById(ViewIds.score_layout);
            Intrinsics.checkNotNullExpressionValue(scoreLayout, "itemView.score_layout");
            TextView[] scoreTexts = new TextView[2];
            View view = this.itemView;
            scoreTexts[0] = (TextView) view.findViewById(ViewIds.score_title);
            view = this.itemView;
            scoreTexts[1] = (TextView) view.findViewById(ViewIds.topic_self_score);
            List scoreTextList = CollectionUtils2.listOf((Object[]) scoreTexts);
            view = this.itemView;
            // Score area: score_title and topic_self_score go in the first list, and
            // topic_my_score alone goes in the second.
            themer.styleCard((View) scoreLayout, scoreTextList, CollectionUtils2.singletonList((TextView) view.findViewById(ViewIds.topic_my_score)));
        }
    }
}
