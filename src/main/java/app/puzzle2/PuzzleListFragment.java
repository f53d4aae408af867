/*
 * Shows one puzzle as a grid whose column count is the puzzle's width, first from the locally
 * stored card list and then refreshed from the server. loadData looks the puzzle up by item id. On
 * a hit it builds the grid at once and refreshes quietly; on a miss it covers the content with the
 * loading overlay until the fetch returns. The grid is rebuilt only when a fetched puzzle differs
 * from the one already shown. puzzleService is created in onCreate and must exist before loadData
 * or refresh runs.
 */
package app.puzzle2;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.SyncRepository;

import app.feature.FragmentGuard;
import app.feature.PuzzlesFeature;
import app.feature.ResultCallback;

import io.aida.plato.app.R;
import io.aida.plato.models.CardList;
import io.aida.plato.models.Puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import app.ui.base.RetryLoadingFragment;
import app.ui.base.ThemeHelper;

import app.util.ToastUtils;

import views.ViewIds;

public final class PuzzleListFragment extends RetryLoadingFragment {
    private PuzzleAdapter puzzleAdapter;
    private PuzzlesFeature puzzleService;
    /**
     * Null until the cached list holds the item or a fetch succeeds; setUpGrid must only run once
     * this is set.
     */
    private Puzzle puzzle;

    /**
     * Each call builds a new adapter and layout manager, replacing whatever the recycler view
     * held. The span count is the puzzle width, so a width of 5 gives five columns.
     */
    private void setUpGrid() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), puzzle.getWidth());
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        Puzzle puzzle2 = puzzle;
        Intrinsics.checkNotNull(puzzle2);
        puzzleAdapter = new PuzzleAdapter(requireActivity, puzzle2, getLevel(), getFeatureId(), this);
        View view = getView();
        ((RecyclerView) view.findViewById(ViewIds.recycler_view)).setLayoutManager(mLayoutManager);
        ((RecyclerView) getView().findViewById(ViewIds.recycler_view)).setHasFixedSize(false);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(ViewIds.recycler_view);
        PuzzleAdapter puzzleAdapter = this.puzzleAdapter;
        Intrinsics.checkNotNull(puzzleAdapter);
        recyclerView.setAdapter(wrapAdapter(puzzleAdapter));
    }

    /**
     * Makes the win text visible; its label is set in applyTheme, and nothing in this class hides
     * it again.
     */
    public final void showWinText() {
        View view = getView();
        Intrinsics.checkNotNull((TextView) view.findViewById(ViewIds.win_text));
        View view2 = getView();
        ((TextView) view2.findViewById(ViewIds.win_text)).setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData(boolean forceRefresh) {
        SyncRepository<CardList> featureRepository = this.puzzleService;
        Intrinsics.checkNotNull(featureRepository);
        featureRepository.loadInBackground(new FragmentGuard<CardList>(this) {

            @Override
            public void onFragmentReady(boolean fromCache, CardList item) {
                Intrinsics.checkNotNullParameter(item, "data");
                puzzle = item.findById(getItemId());
                // The cached list has no such item, so refresh(true) blocks the screen with the
                // loading overlay until the server answers.
                if (puzzle == null) {
                    refresh(true);
                } else {
                    setUpGrid();

                    // The grid is already shown from cache, so the server fetch runs without
                    // covering it.
                    refresh(false);
                }
                // Runs on both branches, right after refresh has been started.
                showTooltipIfNeeded();
            }
        });
    }

    public void onPageSelected() {
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.puzzle;
    }

    /**
     * When loadRemote is true, the content and retry overlay are hidden and the spinner shown;
     * success then reveals the content and an error swaps loading for retry. When it is false the
     * overlays are left alone and only the grid may change.
     */
    protected void refresh(boolean loadRemote) {
        if (loadRemote) {
            ((RelativeLayout) getView().findViewById(ViewIds.content_container)).setVisibility(View.GONE);
            getRetryOverlay().setVisibility(View.GONE);
            getLoadingOverlay().setVisibility(View.VISIBLE);
            getProgressWheel().spin();
        }

        SyncRepository<CardList> featureRepository = this.puzzleService;
        Intrinsics.checkNotNull(featureRepository);
        featureRepository.fetchItem(getItemId(), new ResultCallback<String>() {

            @Override
            public void onError(List<String> errors) {
                if (isReady()) {
                    ToastUtils.showToast(getActivity(), getLocaliser().getString("poll.message.error"));
                    if (loadRemote) {
                        getLoadingOverlay().setVisibility(View.GONE);
                        getRetryOverlay().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSuccess(String data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (isReady()) {
                    Puzzle fetchedPuzzle = new Puzzle(JsonHelper.INSTANCE.parseObject(data));
                    // Compared with equals through areEqual; an identical response keeps the
                    // existing grid and adapter instead of rebuilding them.
                    if (!Intrinsics.areEqual(fetchedPuzzle, puzzle)) {
                        puzzle = fetchedPuzzle;
                        setUpGrid();
                    }

                    if (loadRemote) {
                        getLoadingOverlay().setVisibility(View.GONE);
                        View contentContainer = getView() == null ? null : getView().findViewById(ViewIds.content_container);
                        Intrinsics.checkNotNull(contentContainer);
                        ((RelativeLayout) contentContainer).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        String featureId = getFeatureId();
        Intrinsics.checkNotNull(featureId);
        // Built once per fragment. loadData and refresh read it through checkNotNull, so they
        // throw if they run before onCreate.
        puzzleService = new PuzzlesFeature(requireActivity, featureId, getLevel());
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeHelper themer = getThemer();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        List elements = Arrays.asList((TextView) getView().findViewById(ViewIds.win_text));
        Intrinsics.checkNotNullExpressionValue(elements, "asList(win_text)");
        themer.themeViews(requireView, elements, new ArrayList());

        View view = getView();
        ((TextView) view.findViewById(ViewIds.win_text)).setText(getLocaliser().getString("puzzles.labels.win"));
    }

    @Override
    protected void bindViews() {
    }

    public void onReload() {
    }

    public void onPageUnselected() {
    }
}
