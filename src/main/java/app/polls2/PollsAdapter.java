/*
 * Supplies poll cards to a RecyclerView by inflating a poll_card layout for each holder and
 * binding the item at that position. BaseFilterAdapter receives the poll list, the endless-scroll
 * listener and the layout view. The helper objects are created once and shared by every holder.
 */
package app.polls2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.config.OrganisationLevel;
import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;
import io.aida.plato.models.EngagementItem;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public final class PollsAdapter extends BaseFilterAdapter<Poll, PollItemViewHolder> {
  private final Context context;
  private final PollList polls;
  private final OrganisationLevel level;
  private final String featureId;
  private final LayoutInflater inflater;
  private final ThemeHelper sheetHelper;
  private final StringResolver pollHelper;

  public PollsAdapter(final Context context,
      final PollList polls,
      final EndlessScrollListener endlessScrollListener,
      final View layout,
      final OrganisationLevel level,
      final String featureId) {
    super(context, level, polls, endlessScrollListener, layout);

        this.context = context;
        this.polls = polls;
        this.level = level;
        this.featureId = featureId;
        final LayoutInflater from = LayoutInflater.from(this.context);
        this.inflater = from;
        // Built once in the constructor, so every view holder shares the same theme and string
        // helpers.
        this.sheetHelper = new ThemeHelper(this.context, level);
        this.pollHelper = new StringResolver(this.context, level);
    }

    @Override
    public void onBindViewHolder(final PollItemViewHolder holder, final int position) {
        // position indexes getVisibleItems(), the list the base adapter exposes, not polls
        // directly.
        final Object get = this.getVisibleItems().get(position);
        holder.bind((EngagementItem)get);
    }

    @Override
    public PollItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = this.context;
        final OrganisationLevel level = this.level;
        final String featureId = this.featureId;
        final View inflate = this.inflater.inflate(R.layout.poll_card, parent, false);
        return new PollItemViewHolder(context, level, featureId, inflate, this.sheetHelper, this.pollHelper);
    }
}
