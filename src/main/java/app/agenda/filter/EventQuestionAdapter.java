/*
 * Shows each question of a QuestionList as a card row in a RecyclerView. The constructor prepares
 * a relative-time formatter for the configured locale and a theme helper. onCreateViewHolder
 * inflates one card layout into a TimelineViewHolder, and onBindViewHolder fills it with the
 * question's time, text, title, author standing and author photo. Row count and row content both
 * read the same list, so the list must not change without the adapter being told.
 */
package app.agenda.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.ocpsoft.prettytime.PrettyTime;

import com.squareup.picasso.Picasso;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feed.TimelineViewHolder;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;

import io.aida.plato.models.Question;
import io.aida.plato.models.QuestionList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;

public final class EventQuestionAdapter extends RecyclerView.Adapter<TimelineViewHolder<Question>> {
    private final Context context;
    private final OrganisationLevel level;
    private final ThemeHelper helper;
    private final QuestionList eventQuestions;
    private final PrettyTime prettyTime;

    private LayoutInflater inflater;
    /**
     * Nothing is loaded when StringUtils reports the URL as empty. RGB_565 stores each pixel in 2
     * bytes instead of 4, which halves bitmap memory and gives up alpha.
     */
    private void loadImage(TimelineViewHolder<?> holder, int position, String imageUrl) {
        if (StringUtils.isNotEmpty(imageUrl)) {
            Uri uri = Uri.parse(imageUrl);
            Picasso.get().load(uri).config(Bitmap.Config.RGB_565).into(holder.getSourceImage());
        }
    }

    public EventQuestionAdapter(Context context, OrganisationLevel level, QuestionList eventQuestions) {
        this.context = context;
        this.level = level;
        this.eventQuestions = eventQuestions;
        // Because the formatter takes the locale configured for this context and level, a creation
        // time two hours back renders as that locale's form of "2 hours ago".
        this.prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
        this.helper = new ThemeHelper(context, level);
        level.openCache(context).load();
    }

    @NonNull
    @Override
    public TimelineViewHolder<Question> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created on the first call and reused for every later row.
        if (inflater == null) inflater = LayoutInflater.from(context);

        // Passing false leaves attaching the view to the RecyclerView.
        View v = inflater.inflate(R.layout.adaptive_card, parent, false);
        return new TimelineViewHolder<>(v, level, context, helper, false, false, true, true, true, null, null, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineViewHolder<Question> holder, int position) {
        // Holders are recycled, so the previous row's state is cleared before new values are
        // written.
        holder.resetViews();

        Question question = eventQuestions.get(position);
        holder.setPosition(position);
        holder.getCreatedTime().setText(prettyTime.format(question.getCreatedAt()));
        // Visibility is set in both branches so that a recycled holder never keeps the description
        // of an earlier row that had text.
        if (StringUtils.isNotEmpty(question.getText())) {
            holder.getTopDescription().setVisibility(View.VISIBLE);
            holder.getTopDescription().setText(question.getText());
        } else {
            holder.getTopDescription().setVisibility(View.GONE);
        }
        holder.getSourceName().setText(question.getTitle2());
        holder.setItem(question);
        holder.bindStanding(question.getUser().getStanding());
        loadImage(holder, position, question.getUser().getPhotoUrl());
    }

    @Override
    public int getItemCount() {
        return eventQuestions.size();
    }
}
