/*
 * Shows one provider's responses in a single feedback cycle as a list of topics. onCreate parses
 * the cycle and the provider from JSON argument strings and builds the FeedbackFeature service.
 * onLayoutReady, reload and refresh all go through loadResponses, which asks that service for the
 * current user's responses and hands the result to showResponses. Each topic row is drawn by
 * FeedbackTopicResponsesAdapter, which nests its own list of answers.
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

import io.aida.plato.models.EntryList;
import io.aida.plato.models.Session3;
import io.aida.plato.models.UserItem2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;
import java.util.Objects;

import views.ViewIds;

public final class FeedbackCycleFragment extends BaseStarterFragment {
    /**
     * Read from the "feature_id" argument and passed on both to the service and to each new
     * adapter.
     */
    private String featureId;
    private FeedbackFeature talveTraService;

    private LinearLayoutManager layoutManager;

    /**
     * Parsed in onCreate together with feedbackProvider, and both are sent with every fetch, so
     * loadResponses relies on onCreate having run first.
     */
    private Session3 feedbackCycle;
    private UserItem2 feedbackProvider;

    private FeedbackTopicResponsesAdapter topicResponsesAdapter;

    @Override
    protected int contentLayoutId() {
        return R.layout.feedback_cycle_providers;
    }

    public FeedbackCycleFragment() { }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
    }

    @Override
    protected void bindViews() {}

    @Override
    public void initViews() {}

    @Override
    protected void onLayoutReady() {
        loadResponses();
    }

    @Override
    public void reload() {
        loadResponses();
    }

    @Override
    public void refresh(RefreshAction callback) {
        // The RefreshAction is not passed on here, so a refresh behaves exactly like reload.
        reload();
    }

    private void loadResponses() {
        // The fetch is handed to AuthGuard.requireLogin as a callback; currentUser() must not be
        // null when it runs, or requireNonNull throws NullPointerException before any request is
        // sent.
        AuthGuard.requireLogin(getActivity(), getLevel(), () -> {
            talveTraService.fetchProviderResponses(Objects.requireNonNull(getUserService().currentUser()), feedbackCycle, feedbackProvider, new ResultCallback<EntryList>() {
                @Override
                public void onSuccess(EntryList data) {
                    showResponses(data);
                }

                @Override
                public void onError(List<String> errorMessages) {
                    // The service's error messages are not shown, only one fixed toast, and since
                    // showResponses is not called the list keeps whatever it showed before.
                    ToastUtils.showToast(getActivity(), "Failed to load feedback Cycles");
                }
            });
        });
    }

    /**
     * Each successful load builds a new adapter and layout manager, which replaces the whole list.
     * An answer that arrives after the screen was left is dropped.
     */
    private void showResponses(EntryList entryList) {
        if (!isReady()) return;
        Context context = requireActivity();
        topicResponsesAdapter = new FeedbackTopicResponsesAdapter(context, featureId, Objects.requireNonNull(getUserService().currentUser()),
                entryList, getLevel());

        Context layoutManagerContext = getActivity();
        layoutManager = new LinearLayoutManager(layoutManagerContext);
        ((RecyclerView)getView().findViewById(ViewIds.recycler)).setLayoutManager(layoutManager);
        ((RecyclerView)getView().findViewById(ViewIds.recycler)).setHasFixedSize(true);
        ((RecyclerView)getView().findViewById(ViewIds.recycler)).setAdapter(wrapAdapter(topicResponsesAdapter));
        showTooltipIfNeeded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // getArguments() must hold all three string keys; a missing key makes requireNonNull
        // throw, so the screen fails at creation instead of at load time. FeedbackProvidersAdapter
        // puts the same keys into its Intent extras.
        featureId = Objects.requireNonNull(extras.getString("feature_id"));

        // The argument strings are parsed as JSON by JsonHelper and wrapped in the Session3 and
        // UserItem2 models used for the fetch.
        feedbackCycle = new Session3(JsonHelper.INSTANCE.parseObject(Objects.requireNonNull(extras.getString("feedback_cycle"))));
        feedbackProvider = new UserItem2(JsonHelper.INSTANCE.parseObject(Objects.requireNonNull(extras.getString("feedback_provider"))));

        Context context = requireActivity();
        // Built after the arguments are read because it needs featureId; requireActivity() throws
        // if the fragment is not attached.
        talveTraService = new FeedbackFeature(context, featureId, getLevel());
    }
}
