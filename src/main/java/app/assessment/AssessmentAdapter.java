/*
 * Feeds assessments into a recycler list. The base filter adapter holds the list, the scroll
 * listener and the empty view, while this class inflates one row layout per holder and binds the
 * item at each visible position. The inflater, theme helper and string resolver are built once
 * here and handed to every holder it creates.
 */
package app.assessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.models.Assessment;
import io.aida.plato.models.IdentityList2;
import io.aida.plato.app.R;

import app.feed.BaseFilterAdapter;
import app.feed.EndlessScrollListener;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.config.OrganisationLevel;
import app.feature.AssessmentResultRepository;

public final class AssessmentAdapter extends BaseFilterAdapter<Assessment, AssessmentViewHolder> {

    private final Context context;
    private final String featureId;
    private final OrganisationLevel level;
    private final LayoutInflater inflater;
    private StringResolver localiser;
    private ThemeHelper themer;

    public AssessmentAdapter(Context context, IdentityList2 assessments, EndlessScrollListener scrollListener, View emptyView, OrganisationLevel level, String featureId) {
        super(context, level, assessments, scrollListener, emptyView);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(context);
        themer = new ThemeHelper(context, level);
        localiser = new StringResolver(context, level);
        new AssessmentResultRepository(context, featureId, level);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        // Indexes the filtered visible items, not the full list, so positions match what the base
        // adapter currently shows.
        holder.bind(getVisibleItems().get(position));
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because the recycler attaches it itself;
        // viewType is ignored, so every row uses the same layout.
        return new AssessmentViewHolder(context, level, featureId, inflater.inflate(R.layout.assessments_item, parent, false), themer, localiser);
    }
}
