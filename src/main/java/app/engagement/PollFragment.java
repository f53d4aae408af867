/*
 * Loads one engagement item by id and forwards the user straight to that item's own screen.
 * onCreate builds the repository, and onLayoutReady calls loadData with the loading overlay
 * showing. On success, the JSON is parsed into an EngagementItem and openDetail starts the
 * matching activity and finishes the host. On error, a toast is shown and, for a visible load, the
 * retry overlay replaces the loading one.
 */
package app.engagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.feature2.FeatureItemFactory;
import app.feature.EngagementRepository;
import app.json.JsonHelper;
import app.feature.ResultCallback;
import app.sync.SyncRepository;
import app.ui.base.RetryLoadingFragment;
import app.util.ToastUtils;
import app.view.ViewIds;

import io.aida.plato.models.EngagementItem;
import io.aida.plato.org.R;

import java.util.List;

public final class PollFragment extends RetryLoadingFragment {
 private SyncRepository engagementItemsService;
 private EngagementItem engagementItem;

 @Override
 protected int contentLayoutId() {
  return R.layout.poll;
 }

 // Opens the screen matching the loaded item's kind, then closes this one
 private final void openDetail() {
  Intent item = null;
  // These checks are separate ifs, not else-ifs, so when an item reports several kinds the last
  // match wins; for example, a poll that is also a puzzle opens the "Puzzle" screen.
  if (engagementItem.isPoll()) {
   item = FeatureItemFactory.instance.createForcedItemIntent(requireActivity(), getLevel(), getFeatureId(), engagementItem.getPollData().getIdentity(), "Polls");
  }
  if (engagementItem.isSurvey()) {
   // Surveys take their identity from the assessment data.
   item = FeatureItemFactory.instance.createForcedItemIntent(requireActivity(), getLevel(), getFeatureId(), engagementItem.getAssessmentData().getIdentity(), "Surveys");
  }
  if (engagementItem.isAssessment()) {
   item = FeatureItemFactory.instance.createForcedItemIntent(requireActivity(), getLevel(), getFeatureId(), engagementItem.getContent().getIdentity(), "Assessments");
  }
  if (engagementItem.isPuzzle()) {
   // Puzzles pass getId, where the other kinds pass getIdentity.
   item = FeatureItemFactory.instance.createForcedItemIntent(requireActivity(), getLevel(), getFeatureId(), engagementItem.getPuzzleData().getId(), "Puzzle");
  }
  // An item of any other kind, such as a post contest, leaves item null, so nothing is started and
  // this fragment stays on its loading view.
  if (item != null) {
   Activity activity = getActivity();
   if (activity != null) {
    activity.startActivity(item);
   }
   Activity hostActivity = getActivity();
   if (hostActivity != null) {
    // Finishing the host after starting the target removes this screen from the back stack.
    hostActivity.finish();
   }
  }
 }

 @Override
 protected void onLayoutReady() {
  loadData(true);
 }

 @Override
 protected void loadData(boolean visible) {
  // When visible is false, the overlays are left as they are, and a failure shows only the toast.
  if (visible) {
   View view = getView();
   ((LinearLayout) (view == null ? null : view.findViewById(ViewIds.content_layout))).setVisibility(View.GONE);
   getRetryOverlay().setVisibility(View.GONE);
   getLoadingOverlay().setVisibility(View.VISIBLE);
   getProgressWheel().spin();
  }
  engagementItemsService.fetchItem(getItemId(), new ResultCallback<String>() {
   @Override
   public void onError(List<String> messages) {
    // Results are ignored unless isReady holds when they arrive.
    if (PollFragment.this.isReady()) {
     ToastUtils.showToast(PollFragment.this.getActivity(), PollFragment.this.getLocaliser().getString("poll.message.error"));
     if (visible) {
      PollFragment.this.getLoadingOverlay().setVisibility(View.GONE);
      PollFragment.this.getRetryOverlay().setVisibility(View.VISIBLE);
     }
    }
   }

   @Override
   public void onSuccess(String data) {
    if (PollFragment.this.isReady()) {
     // The fetched data is a JSON string for a single item.
     engagementItem = new EngagementItem(JsonHelper.INSTANCE.parseObject(data));
     openDetail();
    }
   }
  });
 }

 @Override
 public void applyTheme() {
  super.applyTheme();
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  engagementItemsService = new EngagementRepository(requireActivity(), getFeatureId(), getLevel());
 }

 @Override
 public void reload() {
 }

 @Override
 public void bindViews() {
 }

 public void scrollToTop() {
 }
}
