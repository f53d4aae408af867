/*
 * Feeds surveys from an IdentityList into a RecyclerView and relies on BaseFilterAdapter for
 * storing, filtering and paging them. onCreateViewHolder inflates one surveys_item row per holder
 * and passes it the context, level, feature id, theme helper and string resolver that this adapter
 * holds. onBindViewHolder then binds whichever survey sits at that position in the currently
 * visible list. The theme helper and resolver are built once in the constructor, so every holder
 * shares the same instances.
 */
package app.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.OrganisationLevel;
import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.EngagementItem;
import io.aida.plato.models.Survey;
import io.aida.plato.models.IdentityList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyListAdapter extends BaseFilterAdapter<Survey, SurveyViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ThemeHelper themer;
    private StringResolver localiser;
    private final OrganisationLevel level;
    private final String featureId;

    /**
     * The superclass receives the list, scroll listener and root view first, because the language
     * requires super to run first, so these null checks run only after that call.
     */
    public SurveyListAdapter(Context context, IdentityList surveys, EndlessScrollListener listener, View root, OrganisationLevel level, String featureId) {
        super(context, level, surveys, listener, root);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(surveys, "surveys");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(root, "layout");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        // One inflater built from the given context serves every row created later.
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
        this.inflater = inflater;
        this.themer = new ThemeHelper(context, level);
        this.localiser = new StringResolver(context, level);
    }

    @Override
    public void onBindViewHolder(SurveyViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The position indexes the visible items, not the full list, so each bound row matches
        // what the current filter shows.
        Object item = this.getVisibleItems().get(position);
        Intrinsics.checkNotNullExpressionValue(item, "filtered()[position]");
        holder.bind((EngagementItem)item);
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = this.context;
        OrganisationLevel level = this.level;
        String featureId = this.featureId;
        // attachToRoot is false because the RecyclerView attaches the row itself, while passing
        // parent still lets the row's layout params resolve against it.
        View view = this.inflater.inflate(R.layout.surveys_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.surveys_item, parent, false)");
        ThemeHelper themer = this.themer;
        return new SurveyViewHolder(context, level, featureId, view, themer, this.localiser);
    }

}
