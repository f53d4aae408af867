/*
 * Shows the signed-in user's entries from one feature's job state as a list. onCreate reads the
 * "feature_id" argument, builds a WorkforceStatusSync for that feature and level, and loads the
 * JobModel once. When the base class reports the layout ready, setupList narrows the model's
 * getBelviVex list to the current user and binds it to the RecyclerView through a
 * JobReportAdapter. setupList dereferences jobState and recyclerView, so onCreate and initViews
 * must have run before onLayoutReady.
 */
package app.belvivex;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.WorkforceStatusSync;
import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.CommentList2;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import jobreport.JobReportAdapter;

public final class BelviVexSelectionFragment extends BaseStarterFragment {
    private RecyclerView recyclerView;
    /**
     * Feature id taken from the fragment arguments and passed to both the view model and the
     * adapter.
     */
    private String featureId4;
    private WorkforceStatusSync viewModel;
    private JobModel jobState;
    private JobReportAdapter adapter;

    @Override
    protected int contentLayoutId() {
        return R.layout.job_reports_selection;
    }

    @Override
    protected void onLayoutReady() {
        setupList();
        showTooltipIfNeeded();
    }

    private void setupList() {
        User2 user = getUserService().currentUser();
        CommentList2 list = jobState.getBelviVex();
        // filterByUser returns the list that reaches the adapter, so entries for other users are
        // never shown.
        list = list.filterByUser(user);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new JobReportAdapter(requireActivity(), getLevel(), featureId4, list, getThemer());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter the RecyclerView's own size, so it
        // can skip relaying out the view itself.
        recyclerView.setHasFixedSize(true);
        // The result of the base class's wrapAdapter is attached, while the unwrapped adapter
        // stays in the field.
        recyclerView.setAdapter(wrapAdapter(adapter));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without an arguments bundle; a bundle without the key
        // leaves featureId4 null.
        featureId4 = getArguments().getString("feature_id");
        viewModel = new WorkforceStatusSync(requireActivity(), featureId4, getLevel());
        // Snapshot read once per creation; setupList filters this object rather than asking the
        // view model again.
        jobState = viewModel.loadJobState();
    }

    @Override
    public void initViews() {
        recyclerView = requireView().findViewById(R.id.list);
    }

    @Override
    protected void bindViews() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
    }
}
