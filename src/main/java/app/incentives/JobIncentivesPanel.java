/*
 * Drives the worker's incentives card. initialize, guarded so it runs once, themes the card, sets
 * its localized labels, builds the tinted arrow icons and wires the header click to the details
 * toggle. Each setPeriod call puts the card into its loading state and asks the loader for that
 * period's incentives for the stored worker. When the callback arrives and the fragment reports
 * ready, the loading state is undone and the card either shows the totals and a freshly built list
 * or is hidden. The list starts hidden, and each header click flips it between shown and hidden.
 */
package app.incentives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ResultCallback;
import app.feature.WorkerIncentivesLoader;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.UiUtils;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;
import com.pnikosis.materialishprogress.ProgressWheel;

import workforce.WorkerTargetsFragment;

import io.aida.plato.models.CartItemList;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.User2;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import presenters.ItemBinding;

import app.views.ViewIds;

import kotlin.collections.CollectionsKt;

public final class JobIncentivesPanel {
    private final Activity activity;
    private final View view;
    private final WorkerTargetsFragment fragment;
    private final ThemeHelper themer;
    private final StringResolver localiser;
    private final User2 worker;
    private final WorkerIncentivesLoader jobIncentivesService;
    /**
     * Tinted arrow icons that stay null until initViews runs; toggleDetails reads them, and it
     * only runs from the click listener that the same initialize call installs.
     */
    private Bitmap collapseArrow;
    private Bitmap expandArrow;
    /**
     * Set on the first initialize call, so later calls neither add the listener again nor repeat
     * the styling.
     */
    private boolean initialized;
    /**
     * True while the list is hidden: the constructor sets it, initViews hides the list, and
     * toggleDetails shows the list when it finds this true.
     */
    private boolean expanded;

    public final WorkerTargetsFragment getFragment() {
        return this.fragment;
    }

    public final View getView() {
        return this.view;
    }

    public final ThemeHelper getThemer() {
        return this.themer;
    }

    public JobIncentivesPanel(Activity activity,
                              View view,
                              WorkerTargetsFragment fragment,
                              ThemeHelper themer,
                              StringResolver localiser,
                              JobModel jobConfiguration,
                              User2 worker,
                              WorkerIncentivesLoader jobIncentivesService) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(jobConfiguration, "jobConfiguration");
        Intrinsics.checkNotNullParameter(worker, "worker");
        Intrinsics.checkNotNullParameter(jobIncentivesService, "jobIncentivesService");
        this.activity = activity;
        this.view = view;
        this.fragment = fragment;
        this.themer = themer;
        this.localiser = localiser;
        this.worker = worker;
        this.jobIncentivesService = jobIncentivesService;
        this.expanded = true;
    }

    /**
     * Needs no prior initialize; each call starts a new fetch, and nothing here cancels or orders
     * earlier ones, so whichever callback arrives last decides what the card shows.
     */
    public final void setPeriod(String period) {
        Intrinsics.checkNotNullParameter(period, "period");
        this.loadIncentives(period);
    }

    public final void initialize() {
        if (!this.initialized) {
            this.initialized = true;
            this.setupToggle();
            this.initViews();
        }
    }

    private final void setupToggle() {
        // The whole all-targets header view is the click target, and every click flips the details
        // through toggleDetails.
        this.view.findViewById(ViewIds.WorkforceAllTargetsView).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                JobIncentivesPanel.this.toggleDetails();
            }
        }));
    }

    private final void loadIncentives(String period) {
        this.showLoading();
        // The loader gets the period and the worker held since construction; the result comes back
        // later through this callback, not as a return value.
        this.jobIncentivesService.fetchIncentives(period, this.worker, (ResultCallback)(new ResultCallback<CartItemList>() {
            public void onSuccess(CartItemList incentives) {
                Intrinsics.checkNotNullParameter(incentives, "incentives");
                // This check gates every view change: when the fragment is not ready, nothing is
                // touched and the card keeps the spinner started by showLoading.
                if (JobIncentivesPanel.this.getFragment().isReady()) {
                    JobIncentivesPanel.this.revealViews();
                    // Summary and list are filled only when there are items; an empty result hides
                    // the whole card instead, and showLoading makes it visible again on the next
                    // load.
                    if (!incentives.isEmpty()) {
                        JobIncentivesPanel.this.populateSummary(incentives);
                        JobIncentivesPanel.this.populateList(incentives);
                    } else {
                        JobIncentivesPanel.this.getView().findViewById(ViewIds.my_incentives_container).setVisibility(View.GONE);
                    }
                }                    
            }

            public void onError(List<String> errors) {
                // A failed load stops the spinner and hides the card, like an empty result.
                if (JobIncentivesPanel.this.getFragment().isReady()) {
                    JobIncentivesPanel.this.revealViews();
                    JobIncentivesPanel.this.getView().findViewById(ViewIds.my_incentives_container).setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * The total text goes to finalTotalView, while the count summary and a progress color go to
     * finalAmountView, whose text color initViews set to white.
     */
    private final void populateSummary(CartItemList result) {
        ((TextView)this.view.findViewById(ViewIds.finalTotalView)).setText(result.formatTotal());
        ((TextView)this.view.findViewById(ViewIds.finalAmountView)).setText(result.getCountSummary());
        ((TextView)this.view.findViewById(ViewIds.finalAmountView)).setBackgroundColor(result.getProgressColor());
    }

    private final void populateList(CartItemList result) {
        ((RecyclerView)this.view.findViewById(ViewIds.my_incentives_list)).setLayoutManager((androidx.recyclerview.widget.RecyclerView.LayoutManager)(new LinearLayoutManager(this.activity)));
        // The cart item list itself backs the source, so each row is one cart item, which
        // IncentiveFieldBinder receives as its third argument.
        Source elements = Source.Companion.fromList(result, 0);
        // Each row inflates the list item layout; of the three callbacks passed, this one applies
        // the theme, NoOpPageBinder does nothing, and IncentiveFieldBinder writes the texts.
        ItemBinding binding = (ItemBinding)(new ItemBinding(this.activity, io.aida.plato.app.R.layout.workforce_my_incentives_list_item, 0, (Function2)(new Function2() {
            public Object invoke(Object holder, Object position) {
                this.bindHolder((Presenter.Holder)holder, ((Number)position).intValue());
                return Unit.INSTANCE;
            }

            // Every row gets the same styling regardless of position, with the amount and label
            // views in the first text list and the title in the second.
            public final void bindHolder(Presenter.Holder holder, int position) {
                Intrinsics.checkNotNullParameter(holder, "holder");

                JobIncentivesPanel.this.getThemer().styleCardWithAccentText(
                        (LinearLayout)holder.itemView.findViewById(ViewIds.my_incentives_list_container),
                        CollectionsKt.listOf(new TextView[]{(TextView) holder.itemView.findViewById(ViewIds.incentiveItemAmountView), (TextView)holder.itemView.findViewById(ViewIds.tvWorkforceIncentivesLabelFinal)}),
                        CollectionsKt.listOf((TextView)holder.itemView.findViewById(ViewIds.tvWorkforceIncentivesTitleFinal))
                );
            }

        }), NoOpPageBinder.INSTANCE, IncentiveFieldBinder.INSTANCE));
        // The adapter is tied to the fragment, and into() attaches it to the list view.
        Adapter.Builder builder =
                new Adapter.Builder(this.fragment, 0, 2, null)
                        .addSource(elements)
                        .addPresenter(binding);
        RecyclerView cartListView = (RecyclerView)this.view.findViewById(ViewIds.my_incentives_list);
        // Throws if the list view is missing from the layout, before any adapter is attached.
        Intrinsics.checkNotNullExpressionValue(cartListView, "view.my_incentives_list");
        builder.into(cartListView);
    }

    /**
     * Makes the card visible again even if a previous load hid it, swaps the label row for the
     * spinning wheel, and hides the header texts, total and arrow; finalAmountView keeps its
     * current visibility.
     */
    private final void showLoading() {
        this.view.findViewById(ViewIds.my_incentives_container).setVisibility(View.VISIBLE);
        this.view.findViewById(ViewIds.titleLoadingContainer).setVisibility(View.VISIBLE);
        ((ProgressWheel)this.view.findViewById(ViewIds.titleLoadingView)).spin();
        this.view.findViewById(ViewIds.titleLabelContainer).setVisibility(View.GONE);
        ((TextView)this.view.findViewById(ViewIds.tvVisibilityLabelCard)).setVisibility(View.GONE);
        ((TextView)this.view.findViewById(ViewIds.tvWorkforceEarnedLabelCard)).setVisibility(View.GONE);
        ((TextView)this.view.findViewById(ViewIds.finalTotalView)).setVisibility(View.GONE);
        ((ImageView)this.view.findViewById(ViewIds.ivWorkforceIncentivesStatusCard)).setVisibility(View.GONE);
    }

    /**
     * Reverses each visibility change made by showLoading; it runs before the empty check, so the
     * spinner stops even when the card is hidden right after.
     */
    private final void revealViews() {
        this.view.findViewById(ViewIds.titleLoadingContainer).setVisibility(View.GONE);
        ((ProgressWheel)this.view.findViewById(ViewIds.titleLoadingView)).stopSpinning();
        this.view.findViewById(ViewIds.titleLabelContainer).setVisibility(View.VISIBLE);
        ((TextView)this.view.findViewById(ViewIds.tvVisibilityLabelCard)).setVisibility(View.VISIBLE);
        ((TextView)this.view.findViewById(ViewIds.tvWorkforceEarnedLabelCard)).setVisibility(View.VISIBLE);
        ((TextView)this.view.findViewById(ViewIds.finalTotalView)).setVisibility(View.VISIBLE);
        ((ImageView)this.view.findViewById(ViewIds.ivWorkforceIncentivesStatusCard)).setVisibility(View.VISIBLE);
    }

    /**
     * Runs once from initialize: themes the card with two text groups, sets the three localized
     * header labels, and colors the wheel and arrows with the card text color.
     */
    private final void initViews() {
        this.themer.styleCardWithAccentText(
                (ConstraintLayout)this.view.findViewById(ViewIds.my_incentives_container),
                CollectionsKt.listOf(new TextView[]{(TextView)this.view.findViewById(ViewIds.tvVisibilityLabelCard), (TextView)this.view.findViewById(ViewIds.tvWorkforceEarnedLabelCard)}),
                CollectionsKt.listOf(new TextView[]{(TextView)this.view.findViewById(ViewIds.tvWorkforceIncentivesStatusLabelCard), (TextView)this.view.findViewById(ViewIds.finalTotalView), (TextView)this.view.findViewById(ViewIds.finalAmountView)}));
        ((TextView)this.view.findViewById(ViewIds.tvWorkforceIncentivesStatusLabelCard)).setText(this.localiser.getString("jobs.tarach.my_incentives"));
        ((TextView)this.view.findViewById(ViewIds.tvVisibilityLabelCard)).setText(this.localiser.getString("jobs.tarach.view_details"));
        ((TextView)this.view.findViewById(ViewIds.tvWorkforceEarnedLabelCard)).setText(this.localiser.getString("jobs.tarach.inc_total_earned"));
        ((ProgressWheel)this.view.findViewById(ViewIds.titleLoadingView)).setBarColor(this.themer.getTextOnCardColor());
        // Each arrow is tinted once here and cached, so toggleDetails only swaps bitmaps.
        Bitmap bitmap = UiUtils.setIconColor(this.activity, io.aida.plato.app.R.drawable.expand_arrow, this.themer.getTextOnCardColor());
        Intrinsics.checkNotNullExpressionValue(bitmap, "setIconColor(activity, R.drawable.expand_arrow, themer.textOnCardColor)");
        this.expandArrow = bitmap;
        bitmap = UiUtils.setIconColor(this.activity, io.aida.plato.app.R.drawable.collapse_arrow, this.themer.getTextOnCardColor());
        Intrinsics.checkNotNullExpressionValue(bitmap, "setIconColor(activity, R.drawable.collapse_arrow, themer.textOnCardColor)");
        this.collapseArrow = bitmap;
        bitmap = UiUtils.setIconColor(this.activity, io.aida.plato.app.R.drawable.star_selected, this.themer.orangeColor());
        Intrinsics.checkNotNullExpressionValue(bitmap, "setIconColor(activity, R.drawable.star_selected, themer.orangeColor())");
        ((ImageView)this.view.findViewById(ViewIds.ivWorkforceIncentivesStatusCard)).setImageBitmap(this.expandArrow);
        ((RecyclerView)this.view.findViewById(ViewIds.my_incentives_list)).setVisibility(View.GONE);
        ((RecyclerView)this.view.findViewById(ViewIds.my_incentives_list)).setNestedScrollingEnabled(false);
        ((TextView)this.view.findViewById(ViewIds.finalAmountView)).setTextColor(this.themer.getWhiteColor());
    }

    /**
     * When the flag is true the details open: the label reads hide_details, the collapse arrow
     * shows, and the divider and list appear; otherwise all four return to the closed look.
     */
    private final void toggleDetails() {
        if (this.expanded) {
            this.expanded = false;
            ((TextView)this.view.findViewById(ViewIds.tvVisibilityLabelCard)).setText(this.localiser.getString("jobs.tarach.hide_details"));
            ((ImageView)this.view.findViewById(ViewIds.ivWorkforceIncentivesStatusCard)).setImageBitmap(this.collapseArrow);
            this.view.findViewById(ViewIds.dividerView).setVisibility(View.VISIBLE);
            ((RecyclerView)this.view.findViewById(ViewIds.my_incentives_list)).setVisibility(View.VISIBLE);
        } else {
            this.expanded = true;
            ((TextView)this.view.findViewById(ViewIds.tvVisibilityLabelCard)).setText(this.localiser.getString("jobs.tarach.view_details"));
            ((ImageView)this.view.findViewById(ViewIds.ivWorkforceIncentivesStatusCard)).setImageBitmap(this.expandArrow);
            this.view.findViewById(ViewIds.dividerView).setVisibility(View.GONE);
            ((RecyclerView)this.view.findViewById(ViewIds.my_incentives_list)).setVisibility(View.GONE);
        }
    }
}
