/*
 * Screen that loads a feedback summary for one feature and shows its scores, its active-cycle and
 * pending counts, and a list of per-topic scores. onCreate reads the required feature_id argument
 * and builds the service, the user service and the tinted icon that later steps depend on. Layout
 * readiness, reload and refresh all go through loadFeedback, which hands requestStatus to
 * AuthGuard.requireLogin. requestStatus fetches the current user's status and, if the view still
 * exists, bindSummary fills the texts and installs a new topic adapter. A footer tap opens the
 * feedback-cycle modal for the same feature and level.
 */
package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.events2.RefreshAction;
import app.feature.Callback;
import app.feature.UserService;
import app.feature.FeedbackFeature;
import collections.CollectionUtils2;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.activities.feedback.feedback_cycles.TalveTraModalActivity;
import io.aida.plato.models.FeedbackSummary;
import io.aida.plato.models.User2;
import io.aida.plato.app.R;

import java.util.List;

import app.resources.ViewIds;

/**
 * Shows feedback scores, active cycles, and topic breakdowns.
 */
public final class FeedbackFragment extends BaseStarterFragment {

    /**
     * Set in onCreate; requestStatus throws an uninitialized-property exception if it runs before
     * that.
     */
    private  FeedbackFeature talveTraService;

    /**
     * Built in onCreate from R.drawable.faqs_more and the themer's text-on-card colour, and shown
     * by applyTheme.
     */
    private  Bitmap moreIcon;

    /**
     * Required id from the fragment arguments, passed both to the service and to the modal intent.
     */
    private String featureId;

    /**
     * Replaced with a new instance on every bindSummary call.
     */
    private  FeedbackTopicAdapter adapter;

    /**
     * Static bridge that lets the anonymous fetch callback reach the private bindSummary.
     */
    public static final void showSummary(FeedbackFragment fragment, FeedbackSummary summary) {
        fragment.bindSummary(summary);
    }

    private static final void openFeedbackModal(FeedbackFragment fragment, View view) {
        Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
        // The modal receives the fragment's level and the same feature_id; no activity is started
        // when getActivity returns null.
        Intent intent = new Intent(fragment.getActivity(), (Class) TalveTraModalActivity.class);
        (new IntentExtrasBuilder(intent)).putLevel(fragment.getLevel()).putString("feature_id", fragment.featureId).applyExtras();
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    private final void loadFeedback() {
        FeedbackFragment fragment = this;
        // requestStatus is passed to AuthGuard.requireLogin as its action instead of being called
        // directly.
        AuthGuard.requireLogin(this.getActivity(), this.getLevel(), () -> requestStatus(fragment));
    }

    private static final void requestStatus(FeedbackFragment fragment) {
        Intrinsics.checkNotNullParameter((Object) fragment, "this$0");
        FeedbackFeature service = fragment.talveTraService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("talveTraService");

        }

        // A null current user fails with a NullPointerException before any request is sent.
        User2 user = fragment.getUserService().currentUser();
        Intrinsics.checkNotNull((Object) user);
        service.fetchSeekerStatus(user, new Callback<FeedbackSummary>() {
            @Override
            public void onSuccess(FeedbackSummary data) {
                Intrinsics.checkNotNullParameter((Object) data, "data");
                // The response can arrive after the view is destroyed, and binding would then
                // dereference a null view, so the result is dropped.
                if (fragment.getView() == null) {
                    return;
                }
                showSummary(fragment, data);
            }

            @Override
            public void onError(List<String> errors) {
                // The error strings are not shown; the user sees one fixed message.
                ToastUtils.showToast(fragment.getActivity(), "Failed to load feedback Status");
            }
        });
    }

    private final void bindSummary(FeedbackSummary summary) {
        // Needs a live view; the success callback checks getView before calling this.
        View view = this.getView();
        ((TextView) view.findViewById(ViewIds.self_score)).setText(summary.getSelfScore());
        view = this.getView();
        ((TextView) view.findViewById(ViewIds.my_score)).setText(summary.getMyScore());
        // Each count text is the number, a space, then a translated label; a count of 3 gives "3 "
        // followed by the text for feedback.labels.active_cycles.
        StringBuilder text = new StringBuilder();
        text.append(summary.getFeedbackCycleCount());
        text.append(" ");
        text.append(this.getLocaliser().translate("feedback.labels.active_cycles"));
        view = this.getView();
        ((TextView) view.findViewById(ViewIds.active_cycles)).setText(text.toString());
        text = new StringBuilder();
        text.append(summary.getPendingFeedbackCount());
        text.append(" ");
        text.append(this.getLocaliser().translate("feedback.labels.pending_self_assessments"));
        view = this.getView();
        ((TextView) view.findViewById(ViewIds.pending_self_assessments)).setText(text.toString());
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Each bind builds a fresh adapter and layout manager from the summary's topics, so a
        // reload replaces the list instead of updating it.
        this.adapter = new FeedbackTopicAdapter(activity, summary.getTopics(), this.getLevel());
        Context context = this.getActivity();
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) (new LinearLayoutManager(context));
        view = this.getView();
        ((RecyclerView) view.findViewById(ViewIds.topics_list)).setLayoutManager(layoutManager);
        view = this.getView();
        ((RecyclerView) view.findViewById(ViewIds.topics_list)).setHasFixedSize(true);
        view = this.getView();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.topics_list);
        FeedbackTopicAdapter topicAdapter = this.adapter;
        if (topicAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");

        }

        // The topic adapter is installed through wrapAdapter, and the tooltip check runs only
        // after the list is in place.
        recyclerView.setAdapter(this.wrapAdapter((RecyclerView.Adapter) topicAdapter));
        this.showTooltipIfNeeded();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.feedback;
    }

    @Override
    protected void onLayoutReady() {
        // The first load waits until the base class reports that the layout is ready.
        this.loadFeedback();
    }

    @Override
    public void reload() {
        this.loadFeedback();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refresh(RefreshAction action) {
        // Every refresh action, of any kind, triggers a full reload.
        this.reload();
    }

    @Override
    protected void bindViews() {
        View view = this.getView();
        // A tap anywhere on the footer opens the modal.
        FeedbackFragment fragment = this;
        ((RelativeLayout) view.findViewById(ViewIds.footer)).setOnClickListener(clicked -> openFeedbackModal(fragment, clicked));
    }

    @Override
    public void applyTheme() {
        // Header card: score_title, my_score and both score labels form the first list, and
        // self_score alone forms the second.
        ThemeHelper themer = this.getThemer();
        View rootView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        themer.applyCardGradient(rootView);
        themer = this.getThemer();
        View view = this.getView();
        View section = view.findViewById(ViewIds.header);
        Intrinsics.checkNotNullExpressionValue(section, "header");
        TextView[] headerTexts = new TextView[4];
        View current = this.getView();
        headerTexts[0] = (TextView) current.findViewById(ViewIds.score_title);
        current = this.getView();
        headerTexts[1] = (TextView) current.findViewById(ViewIds.my_score);
        current = this.getView();
        headerTexts[2] = (TextView) current.findViewById(ViewIds.team_score_label);
        current = this.getView();
        headerTexts[3] = (TextView) current.findViewById(ViewIds.self_score_label);
        List headerTextList = CollectionUtils2.listOf((Object[]) headerTexts);
        current = this.getView();
        themer.styleCard(section, headerTextList, CollectionUtils2.singletonList((TextView) current.findViewById(ViewIds.self_score)));
        themer = this.getThemer();
        current = this.getView();
        // The footer uses the accent variant, with pending_self_assessments and footer_title first
        // and active_cycles alone second.
        section = current.findViewById(ViewIds.footer);
        Intrinsics.checkNotNullExpressionValue(section, "footer");
        TextView[] footerTexts = new TextView[2];
        current = this.getView();
        footerTexts[0] = (TextView) current.findViewById(ViewIds.pending_self_assessments);
        current = this.getView();
        footerTexts[1] = (TextView) current.findViewById(ViewIds.footer_title);
        List footerTextList = CollectionUtils2.listOf((Object[]) footerTexts);
        current = this.getView();
        themer.styleCardWithAccentText(section, footerTextList, CollectionUtils2.singletonList((TextView) current.findViewById(ViewIds.active_cycles)));
        // moreIcon must already be set, which onCreate does.
        current = this.getView();
        ((ImageView) current.findViewById(ViewIds.more_icon)).setImageBitmap(this.moreIcon);
        current = this.getView();
        ((TextView) current.findViewById(ViewIds.self_score_label)).setText(this.getLocaliser().translate("feedback.labels.self_score"));
        current = this.getView();
        TextView teamScoreLabel = (TextView) current.findViewById(ViewIds.team_score_label);
        // Both score labels come from localiser keys and are set again on each theme pass.
        String teamScoreKey = "feedback.labels.team_score";

        teamScoreLabel.setText(this.getLocaliser().translate(teamScoreKey));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Missing arguments or a missing feature_id fail at once with a NullPointerException.
        Intrinsics.checkNotNull((Object) arguments);
        String id = arguments.getString("feature_id");
        Intrinsics.checkNotNull((Object) id);
        Intrinsics.checkNotNullExpressionValue(id, "extras!!.getString(\"feature_id\")!!");
        this.featureId = id;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        id = this.featureId;
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");

        }

        // The service, the user service and the icon need the activity and the level, and they
        // must exist before any load runs.
        this.talveTraService = new FeedbackFeature(activity, id, this.getLevel());
        activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        this.setUserService(new UserService(activity, this.getLevel()));
        Bitmap icon = UiUtils.setIconColor(this.getContext(), R.drawable.faqs_more, this.getThemer().getTextOnCardColor());
        Intrinsics.checkNotNullExpressionValue(icon, "setIconColor(context, R.drawable.faqs_more, themer.textOnCardColor)");
        this.moreIcon = icon;
    }
}
