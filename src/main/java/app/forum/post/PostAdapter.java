/*
 * Adapter that lists forum posts in cards, built on BaseFilterAdapter, which holds the post list
 * and the filter. The constructor keeps the context, level, feature id and bottom sheet, and
 * builds the inflater, a ThemeHelper and the cached organisation. Each row inflates
 * forum_post_card into a TimelineViewHolder that receives those shared objects, and binding takes
 * the post at the given position in the filtered list.
 */
package app.forum.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;
import app.feed2.PostConfig;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.Post;
import io.aida.plato.models.TimelineEventList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public final class PostAdapter extends BaseFilterAdapter<Post, TimelineViewHolder> {
    private final Context context;
    private final BottomSheetLayout bottomSheet;
    private final String featureId;
    private final ThemeHelper helper;
    private final LayoutInflater inflater;
    private final OrganisationLevel level;
    private final Organisation repository;

    public PostAdapter(Context context, OrganisationLevel level, String featureId, TimelineEventList posts, EndlessScrollListener listener, View layout, BottomSheetLayout bottomSheet) {
        super(context, level, posts, listener, layout);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(posts, "posts");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(bottomSheet, "bottomSheet");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.bottomSheet = bottomSheet;
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
        this.helper = new ThemeHelper(context, level);
        // Loads the organisation from the level's cache; the feature id must match a feature
        // there, or checkNotNull throws and the adapter cannot be built.
        this.repository = level.openCache(context).getOrganisation();
        Feature feature = this.repository.getFeatureById(featureId);
        Intrinsics.checkNotNull(feature);
        JsonConfig config = feature.getConfig();
        new PostConfig(config);
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = this.inflater.inflate(R.layout.forum_post_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.forum_post_card, parent, false)");
        return new TimelineViewHolder(view, this.level, this.context, this.featureId, this.helper, true, this.bottomSheet);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Positions index filtered(), not the full list, so they follow whatever filter is active.
        Object obj = filtered().get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "filtered()[position]");
        Post post = (Post) obj;
        // Runs on every bind, ahead of bind(), because RecyclerView reuses holders across
        // positions.
        holder.showTextPost();
        holder.bind(position, post);
    }
}
