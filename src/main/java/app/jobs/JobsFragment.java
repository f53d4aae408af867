/*
 * Fragment that lists the jobs of one feature and job stage, with a button that opens the current
 * user's job report. onCreate reads feature_id and the JSON job_state from the arguments and
 * builds the repository, layout manager, job configuration and settings that every later callback
 * depends on. Once the view is inflated, loadJobs sets the report button's visibility and then
 * builds the list, either after an async load when offline transitions are on or straight from the
 * jobs field. refresh fetches all jobs, toggles the empty-state layout and calls loadJobs again
 * only when the fetched list differs from the stored one.
 */
package app.jobs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.MapsKt;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.Callback;
import app.feature.JobRepository;
import app.feature.JobsConfigFeed;
import app.feature.FragmentGuard;
import app.feature.OrganisationRepository;
import app.feed.GroupedScrollListener;
import app.ids.ViewIds;
import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.sync.BaseRepository;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.GroupRule;
import io.aida.plato.models.PostList4;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.CommentList2;
import io.aida.plato.models.JobStage;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class JobsFragment extends BaseStarterFragment {
   private LinearLayoutManager layoutManager;
   private JobCardAdapter adapter;
   private JobRepository jobLoader;
   @Nullable
   private String featureId;
   @NotNull
   private PostList4 jobs = new PostList4();
   @Nullable
   private JobModel jobConfiguration;
   @Nullable
   private JobSettings jobSettings;

   /**
    * Sets the report button first and then builds the list. The first callback shows the button
    * only when belviVex holds an entry by the current user; the fallback callback always hides it.
    */
   private final void loadJobs() {
      AuthGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), () -> {
         User2 currentUser = this.getUserService().currentUser();
         JobModel jobConfiguration = this.jobConfiguration;
         Intrinsics.checkNotNull(jobConfiguration);
         CommentList2 belviVex = jobConfiguration.getBelviVex();
         Intrinsics.checkNotNull(currentUser);
         // onReportsClicked reads the first entry of this same per-user list, so the button must
         // stay hidden whenever this is false.
         boolean hasReport = belviVex.hasCommentByUser(currentUser);
         View root;
         if (hasReport) {
            root = this.getView();
            View child;
            if (root == null) {
               child = null;
            } else {
               child = root.findViewById(ViewIds.show_reports_btn);
            }

            Intrinsics.checkNotNull(child);
            Button reportsButton = (Button)child;
            reportsButton.setVisibility(View.VISIBLE);
         } else {
            root = this.getView();
            View child;
            if (root == null) {
               child = null;
            } else {
               child = root.findViewById(ViewIds.show_reports_btn);
            }

            Intrinsics.checkNotNull(child);
            Button reportsButton = (Button)child;
            reportsButton.setVisibility(View.GONE);
         }

      }, () -> {
         View root = this.getView();
         View child;
         if (root == null) {
            child = null;
         } else {
            child = root.findViewById(ViewIds.show_reports_btn);
         }

         Intrinsics.checkNotNull(child);
         Button reportsButton = (Button)child;
         reportsButton.setVisibility(View.GONE);
      });
      JobSettings jobSettings = this.jobSettings;
      Intrinsics.checkNotNull(jobSettings);
      // With offline transitions on, jobs come from the repository's async load and the list is
      // rebuilt in its callback; otherwise the list is built at once from the current jobs field,
      // which is empty on the first call and filled later by refresh.
      if (jobSettings.offlineTransitionsEnabled()) {
         BaseRepository repository = this.jobLoader;
         Intrinsics.checkNotNull(repository);
         repository.loadAsync(new FragmentGuard<PostList4>(this) {
            @Override
            protected void onFragmentReady(boolean isRefreshing, @NotNull PostList4 data) {
               Intrinsics.checkNotNullParameter(data, "data");
               JobsFragment.this.jobs = data;
               JobsFragment.this.setupRecycler();
               JobsFragment.this.showTooltipIfNeeded();
            }
         });
      } else {
         this.setupRecycler();
         this.showTooltipIfNeeded();
      }
   }

   /**
    * Creates a new adapter on every call, so each loadJobs replaces the list's adapter instead of
    * updating it. The scroll listener gets the repository, view and layout manager with an empty
    * filter map and an empty string, and is handed to the adapter along with the current jobs.
    */
   private final void setupRecycler() {
      JobRepository jobLoader = this.jobLoader;
      View view = this.getView();
      LinearLayoutManager layoutManager = this.layoutManager;
      Map emptyFilters = MapsKt.emptyMap();
      GroupedScrollListener endless = new GroupedScrollListener(jobLoader, view, layoutManager, true, "", emptyFilters);
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      PostList4 items = this.jobs;
      OrganisationLevel level = this.getLevel();
      String featureId = this.featureId;
      Intrinsics.checkNotNull(featureId);
      JobModel jobConfiguration = this.jobConfiguration;
      Intrinsics.checkNotNull(jobConfiguration);
      View fragView = this.requireView();
      Intrinsics.checkNotNullExpressionValue(fragView, "requireView()");

      this.adapter = new JobCardAdapter(activity, items, level, featureId, jobConfiguration, endless, fragView);
      View root = this.getView();
      View child;
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.jobs_list);
      }

      Intrinsics.checkNotNull(child);
      RecyclerView jobsList = (RecyclerView)child;
      jobsList.setLayoutManager(this.layoutManager);
      root = this.getView();
      RecyclerView fixedSizeList;
      if (root == null) {
         fixedSizeList = null;
      } else {
         fixedSizeList = (RecyclerView)root.findViewById(ViewIds.jobs_list);
      }

      Intrinsics.checkNotNull(fixedSizeList);
      // Tells RecyclerView that item changes do not alter the list's own size.
      fixedSizeList.setHasFixedSize(true);
      root = this.getView();
      RecyclerView adapterList;
      if (root == null) {
         adapterList = null;
      } else {
         adapterList = (RecyclerView)root.findViewById(ViewIds.jobs_list);
      }

      Intrinsics.checkNotNull(adapterList);
      JobCardAdapter adapter = this.adapter;
      Intrinsics.checkNotNull(adapter);
      // The list gets the wrapped adapter while the field keeps the raw one, which reload passes
      // to its change notification.
      adapterList.setAdapter(this.wrapAdapter(adapter));
   }

   @Override
   protected void onViewInflated() {
      // The first load waits for the view because loadJobs and setupRecycler look up views and
      // call requireView.
      this.loadJobs();
   }

   @Override
   public void reload() {
      // Rebinds the visible rows first, then refreshes with a no-op action, since refresh runs the
      // action on both success and error.
      RecyclerUtils.notifyItemRangeChangedVisible(this.adapter, this.layoutManager);
      this.refresh(new RefreshAction() {
         @Override
         public void execute() {
         }
      });
   }

   @Override
   public void refresh(@Nullable RefreshAction action) {
      BaseRepository repository = this.jobLoader;
      Intrinsics.checkNotNull(repository);
      // The action runs before any UI work on both outcomes, so callers get it even when the
      // fragment is no longer ready.
      repository.fetchAll(new Callback<PostList4>() {
         @Override
         public void onSuccess(@NotNull PostList4 data) {
            Intrinsics.checkNotNullParameter(data, "data");
            if (action != null) {
               action.execute();
            }

            // The empty-state toggle and the reload are skipped once the fragment is not ready.
            if (JobsFragment.this.isReady()) {
               View root;
               View noDataLayout;
               // An empty result shows the no-data layout; any other result hides it, so it
               // reflects only the latest fetch.
               if (data.isEmpty()) {
                  root = JobsFragment.this.getView();
                  if (root == null) {
                     noDataLayout = null;
                  } else {
                     noDataLayout = root.findViewById(ViewIds.no_data_layout);
                  }

                  Intrinsics.checkNotNull(noDataLayout);
                  RelativeLayout emptyLayout = (RelativeLayout)noDataLayout;
                  emptyLayout.setVisibility(View.VISIBLE);
               } else {
                  root = JobsFragment.this.getView();
                  if (root == null) {
                     noDataLayout = null;
                  } else {
                     noDataLayout = root.findViewById(ViewIds.no_data_layout);
                  }

                  Intrinsics.checkNotNull(noDataLayout);
                  RelativeLayout emptyLayout = (RelativeLayout)noDataLayout;
                  emptyLayout.setVisibility(View.GONE);
               }

               // Compared with equals, so an unchanged list leaves the adapter in place. With
               // offline transitions on, loadJobs then loads through loadAsync, so the list shows
               // that load's result rather than this data.
               if (!Intrinsics.areEqual(JobsFragment.this.jobs, data)) {
                  JobsFragment.this.jobs = data;
                  JobsFragment.this.loadJobs();
               }
            }

         }

         @Override
         public void onError(List<String> errors) {
            if (action != null) {
               action.execute();
            }

         }
      });
   }

   @Override
   protected void bindViews() {
      this.getSubscriptions().bind(this, this.getThemer());
      View root = this.getView();
      View child;
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.show_reports_btn);
      }

      Intrinsics.checkNotNull(child);
      Button reportsButton = (Button)child;
      // The listener is attached whether or not the button is visible; visibility alone keeps it
      // from being pressed.
      reportsButton.setOnClickListener(it -> onReportsClicked(this, it));
   }

   /**
    * Takes the first belviVex entry for the current user, casts it to GroupRule and passes its
    * string form as job_report, with the level and feature_id, to JobReportModalActivity. It
    * relies on at least one entry for that user; loadJobs keeps the button hidden in the other
    * case.
    */
   private static final void onReportsClicked(JobsFragment fragment, View it) {
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      User2 currentUser = fragment.getUserService().currentUser();
      JobModel jobConfiguration = fragment.jobConfiguration;
      Intrinsics.checkNotNull(jobConfiguration);
      CommentList2 belviVex = jobConfiguration.getBelviVex();
      Intrinsics.checkNotNull(currentUser);
      Object firstReport = belviVex.filterByUser(currentUser).get(0);
      Intrinsics.checkNotNullExpressionValue(firstReport, "jobConfiguration!!.belviVex.forUser(currentUser!!)[0]");
      JsonModel report = (GroupRule)firstReport;
      Intent intent = new Intent(fragment.getActivity(), JobReportModalActivity.class);
      (new IntentExtrasBuilder(intent)).putLevel(fragment.getLevel()).putString("feature_id", fragment.featureId).putString("job_report", report.toString()).applyExtras();
      fragment.requireActivity().startActivity(intent);
   }

   @Override
   public void initViews() {
      ThemeHelper themer = this.getThemer();
      View fragView = this.requireView();
      Intrinsics.checkNotNullExpressionValue(fragView, "requireView()");
      themer.applyCardGradient(fragView);
      themer = this.getThemer();
      Button[] buttons = new Button[1];
      View root = this.getView();
      View child;
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.show_reports_btn);
      }

      Intrinsics.checkNotNull(child);
      buttons[0] = (Button)child;
      List buttonList = Arrays.asList(buttons);
      Intrinsics.checkNotNullExpressionValue(buttonList, "asList(show_reports_btn!!)");
      themer.styleSecondaryButtons(buttonList);
      themer = this.getThemer();
      fragView = this.requireView();
      Intrinsics.checkNotNullExpressionValue(fragView, "requireView()");
      TextView[] messages = new TextView[1];
      root = this.getView();
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.no_data_message);
      }

      Intrinsics.checkNotNull(child);
      messages[0] = (TextView)child;
      List messageList = Arrays.asList(messages);
      Intrinsics.checkNotNullExpressionValue(messageList, "asList(no_data_message!!)");
      themer.styleCardWithText(fragView, messageList, new ArrayList<>());
      root = this.getView();
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.no_data_image);
      }

      Intrinsics.checkNotNull(child);
      ImageView noDataImage = (ImageView)child;
      FragmentActivity activity = this.requireActivity();
      // Tinted with the body text colour so the image follows the theme of the message beside it.
      Bitmap image = UiUtils.getTintedBitmap(activity, R.drawable.workforce_nodata, this.getThemer().getBodyTextColor());
      noDataImage.setImageBitmap(image);
      root = this.getView();
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.show_reports_btn);
      }

      Intrinsics.checkNotNull(child);
      Button reportsButton = (Button)child;
      reportsButton.setText(this.getLocaliser().getString("job.labels.view_reports"));
   }

   @Override
   protected void onLayoutReady() {
      // Hides the header, sets the localised no-jobs message and turns off change animations on
      // the list that reload sends change notifications to.
      View root = this.getView();
      View child;
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.header_layout);
      }

      Intrinsics.checkNotNull(child);
      LinearLayout header = (LinearLayout)child;
      header.setVisibility(View.GONE);
      root = this.getView();
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.no_data_message);
      }

      Intrinsics.checkNotNull(child);
      TextView noDataMessage = (TextView)child;
      noDataMessage.setText(this.getLocaliser().getString("global.labels.no_jobs"));
      root = this.getView();
      if (root == null) {
         child = null;
      } else {
         child = root.findViewById(ViewIds.jobs_list);
      }

      RecyclerView jobsList = (RecyclerView)child;
      RecyclerUtils.disableChangeAnimations(jobsList);
   }

   @Override
   public void onScreenResumed() {
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getArguments();
      Intrinsics.checkNotNull(extras);
      this.featureId = extras.getString("feature_id");
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      String jobStateJson = extras.getString("job_state");
      Intrinsics.checkNotNull(jobStateJson);
      Intrinsics.checkNotNullExpressionValue(jobStateJson, "extras.getString(\"job_state\")!!");
      JSONObject jobStateObject = jsonHelper.parseObject(jobStateJson);
      // The stage's id scopes the repository to the jobs of that stage.
      JobStage jobState = new JobStage(jobStateObject);
      FragmentActivity activity = this.requireActivity();
      String featureId = this.featureId;
      Intrinsics.checkNotNull(featureId);
      this.jobLoader = new JobRepository(activity, featureId, this.getLevel(), jobState.getId());
      activity = this.getActivity();
      this.layoutManager = new LinearLayoutManager(activity);
      activity = this.requireActivity();
      featureId = this.featureId;
      Intrinsics.checkNotNull(featureId);
      JobsConfigFeed configFeed = new JobsConfigFeed(activity, featureId, this.getLevel());
      this.jobConfiguration = configFeed.readAll();
      activity = this.requireActivity();
      OrganisationRepository repository = new OrganisationRepository(activity, this.getLevel());
      Network org = repository.getCachedOrganisation();
      featureId = this.featureId;
      Intrinsics.checkNotNull(featureId);
      Feature feature = org.getFeatureById(featureId);
      JsonConfig config;
      // When the cached organisation lacks the feature, config stays null and JobSettings uses its
      // defaults: customer job creation and time shown, offline transitions off, layout_jobs_list.
      if (feature == null) {
         config = null;
      } else {
         config = feature.getConfig();
      }

      this.jobSettings = new JobSettings(config);
   }

   @Override
   protected int contentLayoutId() {
      return R.layout.jobs;
   }
}
