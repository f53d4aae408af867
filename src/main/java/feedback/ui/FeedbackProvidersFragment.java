/*
 * Loads the providers of one feedback cycle and shows them through FeedbackProvidersAdapter.
 * onCreate parses the cycle from the "feedback_cycle" JSON argument and builds FeedbackFeature;
 * every load path then calls loadProviders, which fetches for the current user and passes the
 * result to showProviders. A refresh carries a RefreshAction that is run once the fetch ends,
 * whether it worked or not, while the first load and reload pass none.
 */
package feedback.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.FeedbackFeature;
import app.feature.ResultCallback;

import app.util.AuthGuard;
import app.util.ToastUtils;

import app.events2.RefreshAction;

import app.json.JsonHelper;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.Session3;
import io.aida.plato.models.SpeakerList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;
import java.util.Objects;

import views.ViewIds;

public final class FeedbackProvidersFragment extends BaseStarterFragment {
    private String featureId;
    private FeedbackFeature talveTraService;

    private LinearLayoutManager layoutManager;

    /**
     * Parsed once in onCreate and sent with each fetch; it is also handed to every new adapter so
     * its rows can put it into their click Intents.
     */
    private Session3 feedbackCycle;

    private FeedbackProvidersAdapter providersAdapter;

    @Override
    protected int contentLayoutId() {
        return R.layout.feedback_cycle_providers;
    }

    public FeedbackProvidersFragment() { }

    @Override
    protected void bindViews() {
        getSubscriptions().bind(this, getThemer());
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
    }

    @Override
    public void initViews() {}

    @Override
    protected void onLayoutReady() {
        // Null means no caller waits for the load to finish.
        loadProviders(null);
    }

    @Override
    public void reload() {
        loadProviders(null);
    }

    @Override
    public void refresh(RefreshAction callback) {
        loadProviders(callback);
    }

    /**
     * callback may be null and both outcomes check it; a non-null one runs once per fetch, after
     * the list is replaced on success or after the toast on error.
     */
    private void loadProviders(RefreshAction callback) {
        AuthGuard.requireLogin(getActivity(), getLevel(), () -> {
            talveTraService.fetchProviders(Objects.requireNonNull(getUserService().currentUser()), feedbackCycle, new ResultCallback<SpeakerList>() {
                @Override
                public void onSuccess(SpeakerList data) {
                    showProviders(data);
                    if (callback != null) {
                        callback.execute();
                    }
                }

                @Override
                public void onError(List<String> errorMessages) {
                    // The service's error messages are dropped in favour of a fixed toast, and the
                    // previous list stays on screen.
                    ToastUtils.showToast(getActivity(), "Failed to load feedback Cycles");
                    if (callback != null) {
                        callback.execute();
                    }
                }
            });
        });
    }

    /**
     * Each load builds a new adapter and layout manager, which replaces the list. The adapter
     * passes through wrapAdapter before it is attached. An answer that arrives after the screen
     * was left is dropped.
     */
    private void showProviders(SpeakerList speakers) {
        if (!isReady()) return;
        Context context = requireActivity();
        providersAdapter = new FeedbackProvidersAdapter(context, featureId, Objects.requireNonNull(getUserService().currentUser()), feedbackCycle,
                speakers, getLevel());

        Context layoutManagerContext = getActivity();
        layoutManager = new LinearLayoutManager(layoutManagerContext);
        ((RecyclerView)getView().findViewById(ViewIds.recycler)).setLayoutManager(layoutManager);
        ((RecyclerView)getView().findViewById(ViewIds.recycler)).setHasFixedSize(true);
        ((RecyclerView)getView().findViewById(ViewIds.recycler)).setAdapter(wrapAdapter(providersAdapter));
        showTooltipIfNeeded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // getArguments() must not be null and must hold both keys; a missing one throws here at
        // creation.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));

        feedbackCycle = new Session3(JsonHelper.INSTANCE.parseObject(Objects.requireNonNull(extras.getString("feedback_cycle"))));

        Context context = requireActivity();
        // Needs featureId from above, and loadProviders uses this field, so onCreate has to run
        // before any load.
        talveTraService = new FeedbackFeature(context, featureId, getLevel());
    }
}
