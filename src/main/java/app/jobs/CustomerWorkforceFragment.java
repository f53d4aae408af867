/*
 * Shows a customer's job list for one feature, with buttons to view reports and to request a new
 * job. onCreate builds the two loaders and reads the cached job configuration into data.
 * onLayoutReady calls reload for a logged-in user, and reload fetches the configuration and the
 * jobs as two separate requests. Each successful response may call setupList, which builds a new
 * adapter from the shared jobs and data and attaches it to the list with the single layoutManager.
 * The request button opens EditAdditionalJobFieldsActivity with a draft job; the reports button
 * opens one of two report screens.
 */
package app.jobs;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.RecyclerUtils;
import app.feature.JobFeature;
import app.feature.JobsConfigFeed;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.feed.GroupedScrollListener;
import app.ids.ViewIds;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.ui.base.BaseStarterFragment;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.activities.workforce.reports.CustomerReportSelectionModalActivity;
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity;
import io.aida.plato.models.DatedItemList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.StateTransition;
import io.aida.plato.models.User2;
import io.aida.plato.models.CommentList2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public final class CustomerWorkforceFragment extends BaseStarterFragment {

  /**
   * Gives the cached job configuration through readAll in onCreate and a fresh copy through
   * fetchRemote in reload.
   */
  private JobsConfigFeed dataLoader;

  /**
   * Replaced by successful jobs fetches; when it is empty, setupList shows the no-data container
   * instead of the list.
   */
  private DatedItemList jobs = new DatedItemList();

  /**
   * A new instance is built on every setupList call, so it can change after each successful fetch.
   */
  private JobCardAdapter2 adapter;

  private JobFeature jobsLoader;

  private String featureId;

  /**
   * Starts as a model of an empty JSON object; onCreate replaces it with the cached configuration,
   * and a remote result replaces it only when it is not equal to the current one.
   */
  private JobModel data = new JobModel(new JSONObject());

  /**
   * Created once in onCreate and attached again to the RecyclerView on every setupList call.
   */
  private LinearLayoutManager layoutManager;

  /**
   * Cleared by updateRequestButton after the first automatic launch.
   */
  private boolean shouldAutoOpen = true;

  @Override
  protected void onLayoutReady() {
    // A logged-in user gets a full reload; otherwise only the tooltip check runs.
    AuthGuard.ifLoggedInElse(getActivity(), getLevel(), ()->{
            reloadAll(this);
    },()-> {
            refreshViewOnResume(this);
    });
  }

  @Override
  public void reload() {
    // Refreshes the visible rows of the current adapter before any new data arrives.
    RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager);
    View loadingIndicatorWrapper = getView() == null ? null : getView().findViewById(ViewIds.jobs_loading_container);
    if (loadingIndicatorWrapper != null) {
      loadingIndicatorWrapper.setVisibility(View.VISIBLE);
    }
    // The configuration fetch and the jobs fetch below both start now, so their callbacks can
    // finish in either order, and each one can rebuild the list.
    dataLoader.fetchRemote(new ResultCallback<JobModel>() {
      @Override
      public void onError(List<String> messages) {
        // The view is looked up again inside the callback because getView can return null once the
        // fragment's view is gone, and then nothing is hidden.
        View loadingIndicatorWrapperInternal =
            getView() == null ? null : getView().findViewById(ViewIds.jobs_loading_container);
        if (loadingIndicatorWrapperInternal != null) {
          loadingIndicatorWrapperInternal.setVisibility(View.GONE);
        }
      }

      @Override
      public void onSuccess(JobModel data) {
        View loadingIndicatorWrapperInternal =
            CustomerWorkforceFragment.this.getView() == null
                ? null
                : CustomerWorkforceFragment.this.getView().findViewById(ViewIds.jobs_loading_container);
        if (loadingIndicatorWrapperInternal != null) {
          loadingIndicatorWrapperInternal.setVisibility(View.GONE);
        }
        // isReady keeps a late result from touching views, and the equality check skips the
        // rebuild when the fetched configuration matches the current one.
        if (isReady() && !Intrinsics.areEqual(CustomerWorkforceFragment.this.data, data)) {
          CustomerWorkforceFragment.this.data = data;
          setupList();
        }
      }
    });
    // Jobs are fetched only when the fragment is ready and the user is logged in.
    if (isReady()) {
      AuthGuard.ifLoggedIn(getActivity(), getLevel(), ()->loadJobs(CustomerWorkforceFragment.this));
    }
  }

  @Override
  protected void bindViews() {

    ((Button) getView().findViewById(ViewIds.show_reports_btn))
        .setOnClickListener(
                    view -> onShowReportsClick(this, view));

    ((Button) getView().findViewById(ViewIds.request_new_job))
        .setOnClickListener(
            view -> onRequestJobClick(this, view));
  }

  /**
   * Filters belviVex by the current user. Exactly one match opens JobReportModalActivity with that
   * entry's JSON as "job_report". Zero matches or two or more open
   * CustomerReportSelectionModalActivity with only the level and the feature id, so with two
   * matches the user picks from the selection screen.
   */
  private static final void onShowReportsClick(CustomerWorkforceFragment this$0, View it) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    User2 user = this$0.getUserService().currentUser();
    CommentList2 belviVex = this$0.data.getBelviVex();
    // Throws a NullPointerException if currentUser returns null.
    Intrinsics.checkNotNull(user);
    CommentList2 filtered = belviVex.filterByUser(user);
    if (filtered.size() == 1) {
      Object que = filtered.get(0);
      Intrinsics.checkNotNullExpressionValue(que, "belviVex[0]");
      JsonModel jsonModel = (JsonModel) que;
      Intent intent =
          new Intent(this$0.getActivity(), JobReportModalActivity.class);
      new IntentExtrasBuilder(intent)
          .putLevel(this$0.getLevel())
          .putString("feature_id", this$0.featureId)
          .putString("job_report", jsonModel.toString())
          .applyExtras();
      this$0.requireActivity().startActivity(intent);
    } else {
      Intent intent =
          new Intent(this$0.getActivity(), CustomerReportSelectionModalActivity.class);
      new IntentExtrasBuilder(intent)
          .putLevel(this$0.getLevel())
          .putString("feature_id", this$0.featureId)
          .applyExtras();
      this$0.requireActivity().startActivity(intent);
    }
  }

  private static final void onRequestJobClick(CustomerWorkforceFragment this$0, View it) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.confirmNewJob();
  }

  /**
   * Reached from the request button and from the automatic launch in updateRequestButton, and in
   * both cases it goes through AuthGuard.requireLogin first.
   */
  private final void confirmNewJob() {
    CustomerWorkforceFragment this$0 = this;
    AuthGuard.requireLogin(getActivity(), getLevel(), ()->{
            this$0.startNewJobActivity(this);
    });
  }

  /**
   * Builds a draft job from the first job category and the initial job state, each turned into a
   * string and parsed back into a JSONObject. It passes the draft to the editor together with the
   * create transition and that transition's select-store flag. With no job categories, only a
   * toast is shown.
   */
  private static final void startNewJobActivity(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    if (!this$0.data.getJobCategories().isEmpty()) {
      Object que = this$0.data.getJobCategories().get(0);
      Intrinsics.checkNotNullExpressionValue(que, "jobConfiguration.jobCategories.get(0)");
      JsonModel jobCategory = (JsonModel) que;
      JSONObject json =
          new JsonObjectBuilder()
              .putObject("job_category", JsonHelper.INSTANCE.parseObject(jobCategory.toString()))
              .putObject(
                  "job_state",
                  JsonHelper.INSTANCE.parseObject(String.valueOf(this$0.data.getJobStates().getInitialState())))
              .build();
      Job job = new Job(json);
      Intent intent =
          new Intent(this$0.getActivity(), EditAdditionalJobFieldsActivity.class);
      IntentExtrasBuilder extras = new IntentExtrasBuilder(intent).putLevel(this$0.getLevel());
      // The title comes from the cached organisation; if the feature id is not found there, the
      // "title" extra is null.
      Feature feature =
          new OrganisationRepository(
                  this$0.requireActivity(),
                  this$0.getLevel())
              .getCachedOrganisation()
              .getFeatureById(this$0.featureId);
      extras
          .putString("title", feature == null ? null : feature.getName())
          .putString("feature_id", this$0.featureId)
          .putString("job", job.toString())
          .putBoolean("is_customer", true)
          .putString("job_transition", this$0.data.getJobStates().getCreateTransition().toString())
          .putBoolean(
              "select_store",
              this$0.data.getJobStates().getCreateTransition().isSelectWorkforceStore())
          .applyExtras();
      this$0.requireActivity().startActivity(intent);
    } else {
      ToastUtils.showToast(this$0.getActivity(), "Not job category present");
    }
  }

  @Override
  public void initViews() {
    View view = getView();
    // Passes null when the fragment has no view.
    RecyclerUtils.disableChangeAnimations(
        view == null ? null : (RecyclerView) view.findViewById(ViewIds.jobs_list));
  }

  @Override
  public void applyTheme() {
    // Both the card and the progress bar take their colours from the themer: the progress tint is
    // the secondary colour at 0.5 alpha, and the no-data image is tinted with the body text
    // colour.
    getThemer().styleCardWithText(
                    requireView(), Arrays.<TextView>asList(getView().findViewById(ViewIds.no_data_message)), new ArrayList<>());
    getThemer()
        .styleSecondaryButtons(
            Arrays.<Button>asList(
                    getView().findViewById(ViewIds.request_new_job),
                    getView().findViewById(ViewIds.show_reports_btn)));
    getThemer().setCardSurface(getView().findViewById(ViewIds.jobs_loading_container));
    ((MaterialProgressBar)getView().findViewById(ViewIds.jobs_loading_progress))
        .setIndeterminateTintList(
            ColorStateList.valueOf(UiUtils.withAlpha(getThemer().getSecondaryColor(), 0.5f)));
    ((ImageView) getView().findViewById(ViewIds.no_data_image))
        .setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.workforce_nodata, getThemer().getBodyTextColor()));
    ((TextView) getView().findViewById(ViewIds.no_data_message))
        .setText(getLocaliser().translate("global.labels.no_jobs"));
    ((Button) getView().findViewById(ViewIds.show_reports_btn))
        .setText(getLocaliser().translate("job.labels.view_reports"));
  }

  @Override
  protected int contentLayoutId() {
    return R.layout.customer_workforce;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getArguments();
    // Expects a "feature_id" argument; getArguments returning null here would throw.
    this.featureId = extras.getString("feature_id");


    this.jobsLoader = new JobFeature(requireActivity(), this.featureId, getLevel());
    this.dataLoader = new JobsConfigFeed(requireActivity(), featureId, getLevel());
    // Reading the cache here means data holds the stored configuration before the first remote
    // fetch completes.
    this.data = dataLoader.readAll();

    layoutManager = new LinearLayoutManager(getActivity());
  }

  private static final void refreshViewOnResume(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.showTooltipIfNeeded();
  }

  private static final void reloadAll(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.reload();
  }

  private static final void loadJobs(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    // Fetches with two empty strings; an error leaves the current list as it is.
    this$0.jobsLoader.fetchJobs(
        "",
        "",
        new ResultCallback<DatedItemList>() {
          @Override
          public void onError(List<String> messages) {
          }

          @Override
          public void onSuccess(DatedItemList data) {
            Intrinsics.checkNotNullParameter(data, "data");
            if (this$0.isReady()) {
              // jobs is replaced only when the result differs, but setupList and the tooltip check
              // still run after every successful fetch while the fragment is ready.
              if (!Intrinsics.areEqual(this$0.jobs, data)) {
                this$0.jobs = data;
              }
              this$0.setupList();
              this$0.showTooltipIfNeeded();
            }
          }
        });
  }

  private void setupList() {
    // The reports button is updated only for a logged-in user and hidden otherwise.
    AuthGuard.ifLoggedInElse(getActivity(), getLevel(), ()->updateReportsButton(CustomerWorkforceFragment.this), ()->hideReportsButton(CustomerWorkforceFragment.this));
    // Given the jobs loader, the shared layoutManager, an empty string and an empty map.
    GroupedScrollListener scrollListener =
        new GroupedScrollListener<>(
            jobsLoader,
            getView(),
            layoutManager,
            false,
            "",
            Collections.emptyMap());
    adapter =
        new JobCardAdapter2(
            requireActivity(),
            jobs,
            getLevel(),
            featureId,
            data,
            scrollListener,
            requireView());
    ((RecyclerView)getView().findViewById(ViewIds.jobs_list))
        .setLayoutManager(layoutManager);
    ((RecyclerView)getView().findViewById(ViewIds.jobs_list)).setHasFixedSize(true);
    ((RecyclerView)getView().findViewById(ViewIds.jobs_list)).setAdapter(wrapAdapter(adapter));
    // An empty jobs list shows the no-data container and hides the RecyclerView; otherwise the
    // reverse.
    if (jobs.isEmpty()) {
      ((RelativeLayout) getView().findViewById(ViewIds.no_data_container))
          .setVisibility(View.VISIBLE);
      ((RecyclerView)getView().findViewById(ViewIds.jobs_list)).setVisibility(View.GONE);
    } else {
      ((RelativeLayout) getView().findViewById(ViewIds.no_data_container))
          .setVisibility(View.GONE);
      ((RecyclerView)getView().findViewById(ViewIds.jobs_list)).setVisibility(View.VISIBLE);
    }
    // Runs last, after the list is attached, because updateRequestButton may start the new-job
    // flow.
    AuthGuard.ifLoggedIn(getActivity(), getLevel(), ()->updateRequestButton(CustomerWorkforceFragment.this));
  }

  /**
   * Shows the reports button only when belviVex has an entry by the current user, and throws like
   * onShowReportsClick if currentUser returns null.
   */
  private static final void updateReportsButton(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    User2 user = this$0.getUserService().currentUser();
    CommentList2 belviVex = this$0.data.getBelviVex();
    Intrinsics.checkNotNull(user);
    if (belviVex.hasCommentByUser(user)) {
      ((Button) this$0.getView().findViewById(ViewIds.show_reports_btn))
          .setVisibility(View.VISIBLE);
    } else {
      ((Button) this$0.getView().findViewById(ViewIds.show_reports_btn))
          .setVisibility(View.GONE);
    }
  }

  private static final void hideReportsButton(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    ((Button) this$0.getView().findViewById(ViewIds.show_reports_btn))
        .setVisibility(View.GONE);
  }

  /**
   * Hides the request button when the configuration has no create transition or the feature's
   * JobSettings do not allow customers to create jobs. Otherwise it shows the button with the
   * transition's title. A feature missing from the cache gives JobSettings a null config.
   */
  private static final void updateRequestButton(CustomerWorkforceFragment this$0) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    StateTransition transition = this$0.data.getJobStates().getCreateTransition();
    Feature feature =
        new OrganisationRepository(
                this$0.requireActivity(),
                this$0.getLevel())
            .getCachedOrganisation()
            .getFeatureById(this$0.featureId);
    JobSettings jobSettings =
        new JobSettings(feature == null ? null : feature.getConfig());
    if (Intrinsics.areEqual(transition, null) || !jobSettings.canCustomerCreateJob()) {
      ((Button) this$0.getView().findViewById(ViewIds.request_new_job))
          .setVisibility(View.GONE);
    } else {
      ((Button) this$0.getView().findViewById(ViewIds.request_new_job))
          .setVisibility(View.VISIBLE);
      ((Button) this$0.getView().findViewById(ViewIds.request_new_job))
          .setText(transition.getTitle());
    }
    // The new-job flow opens by itself at most once per fragment instance
    boolean isAutoTransition = Intrinsics.areEqual(transition == null ? null : transition.isWebhook(), true);
    // This check does not depend on the button's visibility: a webhook transition launches the
    // flow even when JobSettings hide the button.
    if (isAutoTransition && this$0.shouldAutoOpen) {
      this$0.confirmNewJob();
      // Without this flag, every later setupList call, which runs after each successful jobs
      // fetch, would launch the flow again.
      this$0.shouldAutoOpen = false;
    }
  }
}
