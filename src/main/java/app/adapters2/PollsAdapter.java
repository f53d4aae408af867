/*
 * Binds a PollList of Poll items into RecyclerView cards, each drawn by a TimelineViewHolder
 * inflated from the adaptive_card layout. Unless the adapter is read-only, each new holder gets a
 * publish callback. That callback passes the poll's id to PollFeature.publishPoll, with a
 * PollToggleCallback to handle the reply. The reply handler reads the context and PollsCallback
 * through the static accessors and the messages through getStringResolver. The feature handler,
 * theme helper and resolver are created once in the constructor from the context and level, and
 * every holder shares them.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import feature.Callback;
import app.feature.PollFeature;
import app.feed.TimelineViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PollsAdapter extends RecyclerView.Adapter<TimelineViewHolder<Poll>> {
    private final Context context;
    private final PollList polls;
    /**
     * When true, no publish callback is set on new holders, so their cards cannot publish.
     */
    private final boolean readOnly;
    private final OrganisationLevel level;
    /**
     * Called by PollToggleCallback when a publish reply arrives, before the success toast is
     * shown.
     */
    private final PollsCallback callback;
    private final LayoutInflater inflater;
    private final ThemeHelper cardRenderer;
    /**
     * Publishes polls by id; it is built from featureId, which is used nowhere else in the
     * adapter.
     */
    private final PollFeature pollHandler;

    private StringResolver stringResolver;

    public PollsAdapter(final Context context, final PollList polls, final boolean readOnly, final OrganisationLevel level, final String featureId, final PollsCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(polls, "polls");
        Intrinsics.checkNotNullParameter(level, "level");
        // featureId is checked even though only the PollFeature below keeps it.
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.context = context;
        this.polls = polls;
        this.readOnly = readOnly;
        this.level = level;
        this.callback = callback;

        level.openCache(context).getCachedOrganisation();

        final LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;

        this.cardRenderer = new ThemeHelper(context, level);
        this.pollHandler = new PollFeature(context, featureId, level);
        this.stringResolver = new StringResolver(context, level);
    }

    @Override
    public int getItemCount() {
        return this.polls.size();
    }

    protected final StringResolver getStringResolver() {
        return this.stringResolver;
    }

    @Override
    public void onBindViewHolder(final TimelineViewHolder<Poll> holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The entry is fetched as Object and cast, so a list item that is not a Poll fails here
        // with ClassCastException.
        final Object value = this.polls.get(position);
        Intrinsics.checkNotNullExpressionValue(value, "polls[position]");
        final Poll poll = (Poll) value;
        // Recycled holders still show the previous poll, so they are reset before the poll at this
        // position is bound.
        holder.resetViews();
        holder.setItemAndBind(position, poll);
    }

    @Override
    public TimelineViewHolder<Poll> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        final View inflate = this.inflater.inflate(R.layout.adaptive_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.adaptive_card, parent, false)");
        // Each holder receives its own new empty list as the final argument; no list is shared
        // between holders.
        final TimelineViewHolder<Poll> timelineViewHolder = new TimelineViewHolder<>(inflate, this.level, this.context, this.cardRenderer, false, false, true, true, true, null, null, new ArrayList<>());

        if (!this.readOnly) {
            timelineViewHolder.setPublishCallback(new Callback<Poll>() {
                @Override
                public void onError(final List<String> errors) {
                }

                @Override
                public void onSuccess(final Poll data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    final String id = data.getId();
                    // The id is passed to Intrinsics.checkNotNull before publishPoll is called.
                    Intrinsics.checkNotNull(id);
                    // A fresh PollToggleCallback per publish carries a reference back to this
                    // adapter for its context, strings and PollsCallback.
                    PollsAdapter.getPollHandler(PollsAdapter.this).publishPoll(id, new PollToggleCallback(PollsAdapter.this));
                }
            });
        }
        return timelineViewHolder;
    }

    /**
     * Static accessors give PollToggleCallback and the anonymous callback access to the adapter's
     * private fields.
     */
    public static final PollsCallback getCallback(PollsAdapter ad) {
        return ad.callback;
    }

    public static final Context getContext(PollsAdapter ad) {
        return ad.context;
    }

    public static final PollFeature getPollHandler(PollsAdapter ad) {
        return ad.pollHandler;
    }

    public interface PollsCallback {
        void apply();
    }

}
