/*
 * Shows the feedback cycles of one feature as a list. onCreate reads the required "feature_id"
 * argument and builds the feedback service. loadCycles runs when the layout is ready and again on
 * reload or refresh; inside AuthGuard.requireLogin it fetches the cycle list for the current user.
 * Each successful reply builds a new adapter from that list and installs it. A refresh action runs
 * after either a success or an error.
 */
package talvetra.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ResultCallback;
import app.feature.FeedbackFeature;

import app.util.AuthGuard;
import app.util.ToastUtils;

import app.events2.RefreshAction;

import io.aida.plato.models.User2;
import io.aida.plato.models.FeedbackCycleList;
import io.aida.plato.app.R;

import java.util.List;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.res.ViewIds;

public final class TalveTraFragment extends BaseStarterFragment {
    private String featureId;
    private TalveTraAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FeedbackFeature cyclesService;

    /**
     * Static forwarder used by the anonymous callback to reach the private showCycles.
     */
    public static final void onCyclesLoaded(TalveTraFragment fragment, FeedbackCycleList cycles) {
        fragment.showCycles(cycles);
    }

    private final void loadCycles(final RefreshAction action) {
        AuthGuard.requireLogin(this.getActivity(), this.getLevel(), () -> {
            FeedbackFeature service = this.cyclesService;
            // The service is assigned in onCreate, so a load started before that throws here.
            if(service == null) {
                Intrinsics.throwUninitializedPropertyAccessException("talveTraService");
            }

            // A logged-in user is required; a null user makes checkNotNull throw.
            User2 user = this.getUserService().currentUser();
            Intrinsics.checkNotNull(user);
            service.fetchTalveTra(user, new ResultCallback<FeedbackCycleList>() {
                @Override
                public void onError(List<String> errorMessages) {
                    ToastUtils.showToast(TalveTraFragment.this.getActivity(), "Failed to load feedback Cycles");
                    // The action is null for the first load and for reload; only refresh passes
                    // one.
                    if(action != null) {
                        action.execute();
                    }

                }

                @Override
                public void onSuccess(FeedbackCycleList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    TalveTraFragment.onCyclesLoaded(TalveTraFragment.this, data);
                    if(action != null) {
                        action.execute();
                    }

                }
            });
        });
    }

    /**
     * Each call builds a fresh adapter and layout manager instead of updating the existing ones.
     */
    private final void showCycles(FeedbackCycleList cycles) {
        // An answer that arrives after the screen was left is dropped.
        if (!this.isReady()) return;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.featureId;
        if(featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
        }

        User2 user = this.getUserService().currentUser();
        Intrinsics.checkNotNull(user);
        OrganisationLevel level = this.getLevel();
        this.adapter = new TalveTraAdapter(activity, featureId, user, cycles, level);
        FragmentActivity hostActivity = this.getActivity();
        this.layoutManager = new LinearLayoutManager(hostActivity);
        View root = this.getView();
        // The list is looked up again before each setter. If getView() is null, the cast gives
        // null and the next call throws.
        RecyclerView list = (RecyclerView)(root != null?root.findViewById(ViewIds.cycles_list):null);
        list.setLayoutManager(this.layoutManager);
        root = this.getView();
        list = (RecyclerView)(root != null?root.findViewById(ViewIds.cycles_list):null);
        list.setHasFixedSize(true);
        root = this.getView();
        list = (RecyclerView)(root != null?root.findViewById(ViewIds.cycles_list):null);
        TalveTraAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        // The adapter is passed through the base class's wrapAdapter before the list receives it.
        list.setAdapter(this.wrapAdapter(adapter));
        this.showTooltipIfNeeded();
    }

    @Override
    protected void onLayoutReady() {
        // The first load starts only once the layout exists, since showCycles needs the list view.
        this.loadCycles((RefreshAction)null);
    }

    @Override
    public void reload() {
        this.loadCycles((RefreshAction)null);
    }

    @Override
    public void refresh(RefreshAction action) {
        this.loadCycles(action);
    }

    @Override
    protected void bindViews() {
        // Binds the base class subscriptions to this fragment together with its themer.
        this.getSubscriptions().bind(this, this.getThemer());
    }

    public void unsubscribe() {
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View view = this.requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        // Applies the card gradient to the whole fragment view; requireView throws if no view
        // exists yet.
        themer.applyCardGradient(view);
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.feedback_cycles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        // Both the arguments bundle and "feature_id" are required; if either is missing, onCreate
        // throws.
        String argumentFeatureId = arguments.getString("feature_id");
        Intrinsics.checkNotNull(argumentFeatureId);
        Intrinsics.checkNotNullExpressionValue(argumentFeatureId, "extras!!.getString(\"feature_id\")!!");
        this.featureId = argumentFeatureId;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.featureId;
        if(featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
        }

        OrganisationLevel level = this.getLevel();
        // The service must be built here, before onLayoutReady triggers loadCycles, which throws
        // if it is still unset.
        this.cyclesService = new FeedbackFeature(activity, featureId, level);
    }
}
