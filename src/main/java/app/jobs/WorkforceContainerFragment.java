/*
 * Loads a feature's job configuration and places the child fragment chosen by getChildFragment
 * into R.id.fragment_container. onCreate resolves the feature and creates the loader.
 * onLayoutReady then runs loadData, whose background result stores the configuration and commits
 * the child. reload and refresh fetch the configuration remotely and run loadData again only when
 * it changed. childFragment and usesAlternateFragment are kept in step by getChildFragment.
 */
package app.jobs;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.PreferenceStore;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.JobsConfigFeed;
import app.feature.ResultCallback;
import app.feature2.FeatureFragmentFactory;
import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.Feature;
import io.aida.plato.models.JobModel;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.sentry.Sentry;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/*
 * Hosts one of two child fragments for a feature. Which one is shown depends on a
 * profile check and on the loaded job configuration.
 */

public final class WorkforceContainerFragment extends BaseStarterFragment {

  /**
   * Resolved in onCreate from the level's cached organisation and passed unchanged to the fragment
   * factory.
   */
  private Feature feature;

  private JobModel data = new JobModel(new JSONObject());

  private String featureId;

  private BaseStarterFragment childFragment;

  /**
   * True while the child is the plain fragment, false while it is the target-achievement fragment.
   */
  private boolean usesAlternateFragment;

  private JobsConfigFeed dataLoader;

  @Override
  protected void onLayoutReady() {
    loadData();
  }

  @Override
  public void reload() {
    // The fetch is asynchronous, so the existing child's requestContent below runs before any new
    // configuration arrives.
    dataLoader.fetchRemote(new ResultCallback<JobModel>() {
      @Override
      public void onError(List<String> messages) {

      }

      @Override
      public void onSuccess(JobModel data) {
        // A configuration equal to the current one does not trigger loadData.
        if (isReady() && !Intrinsics.areEqual(WorkforceContainerFragment.this.data, data)) {
          WorkforceContainerFragment.this.data = data;
          loadData();
        }
      }
    });
    if (childFragment != null) {
      childFragment.requestContent();
    }
  }

  @Override
  public void refresh(RefreshAction refreshAction) {
    reload();
  }

  /**
   * Each result replaces the container with whatever getChildFragment returns, which is either the
   * existing child or a new one when the job type no longer matches.
   */
  private void loadData() {
    dataLoader.loadInBackground(new FragmentGuard<JobModel>(this) {
      @Override
      public void onFragmentReady(boolean isBind, JobModel data) {
        try {
          WorkforceContainerFragment.this.data = data;
          FragmentManager manager = getChildFragmentManager();
          FragmentTransaction transaction = manager.beginTransaction();
          // commit only schedules the transaction, so requestContent on the next line can run
          // before the child is attached.
          transaction.replace(R.id.fragment_container, getChildFragment()).commit();
          getChildFragment().requestContent();
          showTooltipIfNeeded();
        } catch (IllegalStateException e) {
          // A commit after the host's state has been saved throws IllegalStateException; it is
          // reported to Sentry instead of crashing.
          Sentry.captureException(e);
        }
      }
    });
  }

  /**
   * With a complete profile, a worker job gives the target-achievement fragment and any other job
   * gives the plain one. An incomplete profile always gives the plain one on first creation. For
   * example, a complete profile with a worker job sets the flag to false; if a later configuration
   * is not a worker job, the next call builds a plain fragment and sets the flag to true.
   */
  public BaseStarterFragment getChildFragment() {
    if (this.childFragment == null) {
      if (PreferenceStore.instance.isProfileComplete(requireActivity(), getLevel())) {
        if (data.isWorkerJob()) {
          this.childFragment = FeatureFragmentFactory.instance.targetAchievementFragment(getLevel(),
              feature);
          this.usesAlternateFragment = false;
        } else {
          this.childFragment = FeatureFragmentFactory.instance.plainFragment(getLevel(), feature);
          this.usesAlternateFragment = true;
        }
      } else {
        // The flag marks the plain child. If the profile later completes with a worker job, the
        // next call swaps in the target-achievement fragment.
        this.childFragment = FeatureFragmentFactory.instance.plainFragment(getLevel(), feature);
        this.usesAlternateFragment = true;
      }
    } else {
      // An existing child is only replaced when it no longer matches the job type
      if (PreferenceStore.instance.isProfileComplete(requireActivity(), getLevel())) {
        if (data.isWorkerJob() && usesAlternateFragment) {
          this.childFragment = FeatureFragmentFactory.instance.targetAchievementFragment(getLevel(),
              feature);
          this.usesAlternateFragment = false;
        } else if (!data.isWorkerJob() && !usesAlternateFragment) {
          this.childFragment = FeatureFragmentFactory.instance.plainFragment(getLevel(), feature);
          this.usesAlternateFragment = true;
        }
      }
    }
    return this.childFragment;
  }

  @Override
  public void initViews() {
    // Styles the root view as a card with a gradient.
    getThemer().applyCardGradient(requireView());
  }

  @Override
  public void applyTheme() {
  }

  @Override
  protected void bindViews() {
  }

  @Override
  protected int contentLayoutId() {
    return R.layout.workforce;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Expects a "feature_id" argument; getArguments returning null here would throw.
    featureId = getArguments().getString("feature_id");
    feature = getLevel().openCache(requireActivity()).getCachedOrganisation().getFeatureById(featureId);
    dataLoader = new JobsConfigFeed(requireActivity(), featureId, getLevel());
  }
}
