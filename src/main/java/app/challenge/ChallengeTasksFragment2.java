/*
 * Shows a challenge list for one feature in a RecyclerView. onCreate reads the required feature id
 * from the arguments and builds the feed presenter. Once layout is ready, loadTasks loads data in
 * the background and, through a fragment guard, installs a new adapter with a linear layout. On
 * resume or refresh it fetches remote data and reloads only when the fragment is ready and the
 * data differs from what it holds. The callbacks reach the private fields through the static
 * accessors.
 */
package app.challenge;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ChallengeFeed;
import app.feature.FragmentGuard;
import app.feature.ResultCallback;

import app.events2.RefreshAction;

import app.ui.base.BaseStarterFragment;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import io.aida.plato.models.ChallengeList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

public final class ChallengeTasksFragment2 extends BaseStarterFragment {
    private RecyclerView recyclerView;
    private ChallengeList challenge;
    private String featureId;
    private ChallengeFeed presenter;
    private ChallengeAdapter adapter;

    /**
     * Static accessors used by the anonymous callbacks to read and replace the adapter, challenge
     * list and feature id.
     */
    public static final ChallengeAdapter getAdapter(ChallengeTasksFragment2 fragment) {
        return fragment.adapter;
    }

    public static final ChallengeList getChallenge(ChallengeTasksFragment2 fragment) {
        return fragment.challenge;
    }

    public static final String getFeatureId(ChallengeTasksFragment2 fragment) {
        return fragment.featureId;
    }

    public static final OrganisationLevel getOrganisationLevel(ChallengeTasksFragment2 fragment) {
        return fragment.getLevel();
    }

    public static final RecyclerView getRecyclerView(ChallengeTasksFragment2 fragment) {
        return fragment.recyclerView;
    }

    /**
     * Runs after each new adapter is installed in loadTasks.
     */
    public static final void notifyTasksLoaded(ChallengeTasksFragment2 fragment) {
        fragment.showTooltipIfNeeded();
    }

    public static final void setAdapter(ChallengeTasksFragment2 fragment, ChallengeAdapter adapter) {
        fragment.adapter = adapter;
    }

    public static final void setChallenge(ChallengeTasksFragment2 fragment, ChallengeList challenge) {
        fragment.challenge = challenge;
    }

    public static final void reloadTasks(ChallengeTasksFragment2 fragment) {
        fragment.loadTasks();
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with arguments holding feature_id; otherwise these checks
        // throw in onCreate.
        Intrinsics.checkNotNull(arguments);
        featureId = arguments.getString("feature_id");
        Intrinsics.checkNotNull(featureId);

        // The presenter must exist before onLayoutReady or onScreenResumed run, since both use it.
        presenter = new ChallengeFeed(requireActivity(), featureId, getLevel());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.challenges;
    }

    @Override
    public void bindViews() {
        recyclerView = requireView().findViewById(R.id.list);
    }

    @Override
    public void applyTheme() {
       getThemer().applyCardGradient(requireView());
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onLayoutReady() {
        // The first load comes from loadInBackground; later updates come from the remote fetch in
        // onScreenResumed.
        loadTasks();
    }

    @Override
    public void onScreenResumed() {
      // Results that arrive after the fragment is no longer ready are dropped. Errors are ignored,
      // leaving the current list on screen.
      presenter.fetchRemote(new ResultCallback<ChallengeList>() {
            @Override
            public void onSuccess(ChallengeList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if(ChallengeTasksFragment2.this.isReady()) {
                    // Intrinsics.areEqual uses equals and treats two nulls as equal, so data
                    // arriving before any load counts as different.
                    boolean different = !Intrinsics.areEqual(ChallengeTasksFragment2.getChallenge(ChallengeTasksFragment2.this), data);
                    if (different) {
                        ChallengeTasksFragment2.setChallenge(ChallengeTasksFragment2.this, data);
                        // The fetched data is stored first; loadTasks then sets challenge again
                        // from the data its own callback receives.
                        ChallengeTasksFragment2.reloadTasks(ChallengeTasksFragment2.this);
                    }
                }
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    @Override
    public void refresh(RefreshAction action) {
        // Any refresh action runs the same remote fetch as a resume.
        onScreenResumed();
    }

    private void loadTasks() {
        // Each load builds a new layout manager and adapter, replacing the previous ones. The
        // adapter is passed through wrapAdapter before being set on the list.
        presenter.loadInBackground(new FragmentGuard<ChallengeList>(this) {
            @Override
            public void onFragmentReady(boolean ready, ChallengeList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                LinearLayoutManager layoutManager = new LinearLayoutManager(ChallengeTasksFragment2.this.getActivity());
                ChallengeTasksFragment2.setChallenge(ChallengeTasksFragment2.this, data);
                ChallengeTasksFragment2.setAdapter(ChallengeTasksFragment2.this, new ChallengeAdapter(ChallengeTasksFragment2.this.requireActivity(), ChallengeTasksFragment2.getChallenge(ChallengeTasksFragment2.this), ChallengeTasksFragment2.getOrganisationLevel(ChallengeTasksFragment2.this), ChallengeTasksFragment2.getFeatureId(ChallengeTasksFragment2.this)));
                ChallengeTasksFragment2.getRecyclerView(ChallengeTasksFragment2.this).setLayoutManager(layoutManager);
                // Tells RecyclerView that adapter changes do not change the list view's own size,
                // so it need not measure itself again for them.
                ChallengeTasksFragment2.getRecyclerView(ChallengeTasksFragment2.this).setHasFixedSize(true);
                RecyclerView challenges1 = ChallengeTasksFragment2.getRecyclerView(ChallengeTasksFragment2.this);
                ChallengeAdapter adapter = ChallengeTasksFragment2.getAdapter(ChallengeTasksFragment2.this);
                Intrinsics.checkNotNull(adapter);
                challenges1.setAdapter(ChallengeTasksFragment2.this.wrapAdapter(adapter));
                ChallengeTasksFragment2.notifyTasksLoaded(ChallengeTasksFragment2.this);
            }
        });
    }
}
