/*
 * Adapts a filtered list of timeline items into card views, creating each TimelineViewHolder with
 * display switches read from the feature's PostConfig and keeping track of the holders it binds.
 * The constructor resolves that feature from the cached organisation by id. onBindViewHolder
 * records holders by position and in a bound list; refreshHolders and onRangeChanged use them to
 * release media, and onRangeChanged then starts playback in the first holder of the visible range
 * that plays video or audio.
 */
package app.feed2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;
import app.feed.TimelineViewHolder;
import app.ui.base.ThemeHelper;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Network;
import io.aida.plato.models.Rankable2;
import io.aida.plato.models.TimelineList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class TimelineAdapter extends BaseFilterAdapter<Rankable2, TimelineViewHolder<Rankable2>> {

    private final Context context;

    private final OrganisationLevel level;

    private final String featureId;

    private final BottomSheetLayout bottomSheet;
    /**
     * Handed unchanged to every holder this adapter creates.
     */
    private final ArrayList<String> groupIdsFilter;

    /**
     * Latest holder bound at each adapter position; onRangeChanged reads it to find on-screen
     * holders.
     */
    private final HashMap<Integer, TimelineViewHolder<Rankable2>> holdersByPosition;

    /**
     * Every distinct holder bound so far, without duplicates; media release walks this whole list.
     */
    private final ArrayList<TimelineViewHolder<Rankable2>> boundHolders;

    private final LayoutInflater inflater;

    private final ThemeHelper cardHelper;

    private final Network timeline;

    private final PostConfig postConfig;

    public TimelineAdapter(Context context, OrganisationLevel level, String featureId, TimelineList timelineItems, EndlessScrollListener listener, View layout, BottomSheetLayout bottomSheet, ArrayList<String> groupIdsFilter) {
        super(context, level, timelineItems, listener, layout);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(timelineItems, "timelineItems");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
        Intrinsics.checkNotNullParameter(groupIdsFilter, "groupIdsFilter");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.bottomSheet = bottomSheet;
        this.groupIdsFilter = groupIdsFilter;
        this.holdersByPosition = new HashMap<>();
        this.boundHolders = new ArrayList();
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
        this.cardHelper = new ThemeHelper(context, level);
        // The organisation is read from the cache once, so the feature config stays fixed for the
        // adapter's lifetime.
        this.timeline = level.openCache(context).getCachedOrganisation();
        Feature feature = this.timeline.getFeatureById(featureId);
        // Construction fails if featureId names no feature in the cached organisation.
        Intrinsics.checkNotNull(feature);
        JsonConfig config = feature.getConfig();
        // A null config gives the PostConfig defaults.
        this.postConfig = new PostConfig(config);
    }

    public void onBindViewHolder(TimelineViewHolder<Rankable2> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // Position indexes the filtered list from getVisibleItems, not the full timeline.
        Object obj = getVisibleItems().get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "filtered()[position]");
        Rankable2 item = (Rankable2) obj;

        // Clears views left from whatever item this recycled holder showed before.
        holder.resetViews();
        holder.setItemAndBind(position, item);
        // Overwrites any earlier entry for this position; the holder's entry under an older
        // position is not removed.
        holdersByPosition.put(position, holder);

        // The contains check keeps the list free of duplicates at the cost of a linear scan per
        // bind.
        if (!boundHolders.contains(holder)) {
            boundHolders.add(holder);
        }
    }

    public TimelineViewHolder<Rankable2> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = this.inflater.inflate(R.layout.adaptive_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        OrganisationLevel organisationLevel = this.level;
        Context context = this.context;
        ThemeHelper themeHelper = this.cardHelper;
        boolean isShowComments = this.postConfig.isShowComments();
        boolean isShowLikes = this.postConfig.isShowLikes();
        boolean isShowShare = this.postConfig.isShowShare();

        BottomSheetLayout bottomSheetLayout = this.bottomSheet;
        String str = this.featureId;

        ArrayList arrayList = this.groupIdsFilter;
        // The two true arguments are the same for every holder; only the comment, like and share
        // flags come from PostConfig.
        TimelineViewHolder timelineViewHolder = new TimelineViewHolder(
                view, organisationLevel, context, themeHelper, true, true,
                isShowComments, isShowLikes, isShowShare, bottomSheetLayout,
                str, arrayList
        );

        return timelineViewHolder;
    }

    public final void refreshHolders() {
        // Releases media in every holder bound so far, whether or not it is on screen.
        for (final TimelineViewHolder holder: boundHolders) {
            holder.releaseVideo();
            holder.releaseAudio();
        }
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // -1 at either end means there is no valid range, so nothing is stopped or started.
        if (start == -1 || end == -1) {
            return;
        }

        // Everything is stopped first so that only the holder started below plays.
        for (final TimelineViewHolder holder: boundHolders) {
            holder.releaseVideo();
            holder.releaseAudio();
        }

        // Start playback in the first visible holder that has media to play
        for (int position = start; position <= end; position++) {
            // A position in the range with no bound holder fails the not-null check.
            TimelineViewHolder<Rankable2> viewHolder = holdersByPosition.get(position);
            Intrinsics.checkNotNull(viewHolder);
            // Video is tried before audio at each position; e.g. for range 2..5 where position 3
            // has only audio, that audio starts and positions 4 and 5 are not tried.
            if (viewHolder.playVideo()) {
                return;
            }

            if (viewHolder.playAudio()) {
                return;
            }
        }
    }
}
