/*
 * Lists the organisation's configurable features using BriefcaseFeaturesAdapter. onCreate loads
 * the cached organisation for the fragment's level. Once the layout is ready, setUpList takes its
 * visible features, flattens them and keeps the configurable ones, then installs them in a
 * vertical list. reload and refresh both reread the cache and build a fresh adapter from its
 * current contents.
 */
package app.features;
import app.ids.ViewIds;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.FeatureList;
import io.aida.plato.models.Network;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;


public final class FeaturesListFragment extends BaseStarterFragment {
    private Network organisation;
    private BriefcaseFeaturesAdapter adapter;

    /**
     * Requires organisation to be non-null; if no organisation is cached, the checkNotNull below
     * fails.
     */
    private void setUpList() {
        LinearLayoutManager manager = new LinearLayoutManager(this.getActivity());
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Network currentOrganisation = this.organisation;
        Intrinsics.checkNotNull(currentOrganisation);
        FeatureList features = currentOrganisation.getVisibleFeatures().flatten().getConfigurableFeatures();
        OrganisationLevel level = this.getLevel();
        // A new adapter is built on each call, so a reload replaces the whole list rather than
        // updating rows in place.
        this.adapter = new BriefcaseFeaturesAdapter(activity, features, level);
        ((RecyclerView)this.getView().findViewById(ViewIds.list)).setLayoutManager(manager);
        ((RecyclerView)this.getView().findViewById(ViewIds.list)).setHasFixedSize(true);
        BriefcaseFeaturesAdapter listAdapter = this.adapter;
        Intrinsics.checkNotNull(listAdapter);
        ((RecyclerView)this.getView().findViewById(ViewIds.list)).setAdapter(wrapAdapter(listAdapter));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganisationLevel level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        this.organisation = (level.openCache(activity)).getCachedOrganisation();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.features_list;
    }

    @Override
    protected void onLayoutReady() {
        this.setUpList();
        // The list is set up before the tooltip check runs.
        this.showTooltipIfNeeded();
    }

    @Override
    public void reload() {
        OrganisationLevel level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The cache is read again rather than reusing the organisation from onCreate, so the
        // rebuilt list reflects what the cache holds now.
        Network organisation = (level.openCache(activity)).getCachedOrganisation();
        this.organisation = organisation;
        this.setUpList();
    }

    @Override
    public void refresh(RefreshAction action) {
        this.reload();
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
        // The card gradient is applied to the whole fragment root view.
        this.getThemer().applyCardGradient(this.requireView());
    }


}
