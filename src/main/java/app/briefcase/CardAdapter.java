/*
 * Binds timeline items to adaptive card views and controls media playback as the visible range
 * changes. Each bound holder is remembered twice: under its last bound position in cardHolders,
 * and once in cards. On a range change, every remembered card releases its video and audio, then
 * playback starts on the first card in range that can play video or audio. pauseAllCards releases
 * media in every remembered card.
 */
package app.briefcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.models.Rankable2;
import io.aida.plato.models.TimelineList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;
import app.feed.TimelineViewHolder;

import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class CardAdapter extends BaseFilterAdapter<Rankable2, TimelineViewHolder<Rankable2>> {
	private final OrganisationLevel level;
	private final BottomSheetLayout bottomSheet;
	/**
	 * Maps a position to the holder last bound there. A recycled holder can sit under several
	 * positions, and a later bind overwrites its key.
	 */
	private final HashMap<Integer, TimelineViewHolder<Rankable2>> cardHolders;
	/**
	 * Each holder that has ever been bound, added once through the contains check. It is used to
	 * release media on all of them.
	 */
	private final ArrayList<TimelineViewHolder<Rankable2>> cards;
	private final android.content.Context context;
	private final ThemeHelper helper;
	private final LayoutInflater inflater;

	public CardAdapter(android.content.Context context, OrganisationLevel level, TimelineList timelineItems, EndlessScrollListener listener, View layout, BottomSheetLayout bottomSheet) {
		super(context, level, timelineItems, listener, layout);

		this.context = context;
		this.level = level;
		this.bottomSheet = bottomSheet;
        this.cardHolders = new HashMap<>();
		this.cards = new ArrayList<>();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		this.inflater = layoutInflater;
        this.helper = new ThemeHelper(context, level);
		level.openCache(context).getCachedOrganisation();
	}


    @Override
    public void onBindViewHolder(TimelineViewHolder<Rankable2> holder, int position) {
        // The position indexes the visible (filtered) items of the base adapter. resetViews runs
        // before rebinding so a recycled holder does not carry state over from its previous item.
        Rankable2 item = getVisibleItems().get(position);

        holder.resetViews();
        holder.setItemAndBind(position, item);
        this.cardHolders.put(Integer.valueOf(position), holder);

        if (!this.cards.contains(holder)) {
            this.cards.add(holder);
        }

    }


    @Override
    public TimelineViewHolder<Rankable2> onCreateViewHolder(ViewGroup parent, int viewType) {
         // Every view type inflates the same adaptive card layout.
         View view = this.inflater.inflate(R.layout.adaptive_card, parent, false);
         TimelineViewHolder viewHolder = new TimelineViewHolder(
                 view,
                 this.level,
                 this.context,
                 this.helper,
                 true,
                 true,
                 true,
                 true,
                 false,
                 this.bottomSheet,
                 null,
                 new ArrayList());
        return viewHolder;
    }

	/**
	 * Walks every remembered holder, including ones no longer on screen, and releases both video
	 * and audio.
	 */
	public final void pauseAllCards() {
		Iterator iterator = ((Iterable) this.cards).iterator();
		while (iterator.hasNext()) {
			TimelineViewHolder<Rankable2> viewHolder = (TimelineViewHolder) iterator.next();
			viewHolder.releaseVideo();
			viewHolder.releaseAudio();
		}
	}

    @Override
    public void onRangeChanged(int first, int last) {
        if (first != -1) {
            if (last == -1) {
                return;
            }

            for (TimelineViewHolder<Rankable2> viewHolder : this.cards) {
                viewHolder.releaseVideo();
                viewHolder.releaseAudio();
            }

            if (first <= last) {
                int index = first;

                // start playback on the first visible card that has media
                while (true) {
                    TimelineViewHolder<Rankable2> viewHolder = this.cardHolders.get(index);
                    Intrinsics.checkNotNull(viewHolder);
                    boolean player = viewHolder.playVideo() || viewHolder.playAudio();
                    if (player) {
                        return;
                    }

                    if (index == last) {
                        return;
                    }

                    ++index;
                }
            }
        }
    }

}
