/*
 * Shows a challenge's tasks in a vertical list. onCreate rebuilds the Challenge from a JSON string
 * in the fragment arguments and stores the feature id, and initViews finds the RecyclerView.
 * onLayoutReady then builds the task adapter from these, so it depends on both having run first.
 * applyTheme styles the card from the challenge cover, and onContentShown refreshes the adapter
 * once it exists.
 */
package app.challenge;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTaskList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import adapters.ListAdapterWrapper;

import org.json.JSONObject;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

public final class ChallengeTasksFragment extends BaseStarterFragment {
   private RecyclerView recyclerView;
   private String featureId;
   private Challenge challenge;
   private ChallengeTaskAdapter adapter;

   /**
    * Passes the challenge, its task list, the organisation level and the feature id to a new
    * ChallengeTaskAdapter. The adapter is wrapped in ListAdapterWrapper and then wrapAdapter
    * before it is attached. Any null among challenge, featureId or recyclerView throws here.
    */
   private final void setUpRecyclerView() {
      FragmentActivity activity = this.requireActivity();
      LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
      activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      Challenge currentChallenge = this.challenge;
      Intrinsics.checkNotNull(currentChallenge);
      Challenge taskSource = this.challenge;
      Intrinsics.checkNotNull(taskSource);
      ChallengeTaskList tasks = taskSource.getChallengeTasks();
      OrganisationLevel level = this.getLevel();
      String currentFeatureId = this.featureId;
      Intrinsics.checkNotNull(currentFeatureId);
      this.adapter = new ChallengeTaskAdapter(activity, currentChallenge, tasks, level, currentFeatureId);
      RecyclerView list = this.recyclerView;
      Intrinsics.checkNotNull(list);
      list.setLayoutManager(layoutManager);
      list = this.recyclerView;
      Intrinsics.checkNotNull(list);
      // The list's own size does not depend on its contents, so content changes do not force it to
      // re-measure.
      list.setHasFixedSize(true);
      ListAdapterWrapper wrapper = new ListAdapterWrapper(this.adapter);
      list = this.recyclerView;
      Intrinsics.checkNotNull(list);
      list.setAdapter(this.wrapAdapter(wrapper));
   }

   @Override
   protected int contentLayoutId() {
      return R.layout.challenge_tasks;
   }

   // Shows the challenge's cover image when it has one, otherwise the default card background.
   @Override
   public void applyTheme() {
      Challenge current = this.challenge;
      Intrinsics.checkNotNull(current);
      if(current.hasCover()) {
         ThemeHelper themer = this.getThemer();
         View view = this.requireView();
         Intrinsics.checkNotNullExpressionValue(view, "requireView()");
         current = this.challenge;
         Intrinsics.checkNotNull(current);
         // Only the first cover URL is used.
         themer.setCardImage(view, current.getCover().getUrls().get(0));
      } else {
         ThemeHelper themer = this.getThemer();
         View view = this.requireView();
         Intrinsics.checkNotNullExpressionValue(view, "requireView()");
         themer.applyCardGradient(view);
      }
   }

   @Override
   protected void onLayoutReady() {
      this.setUpRecyclerView();
      // Runs after the list is attached, so any tooltip appears over a populated screen.
      this.showTooltipIfNeeded();
   }

   @Override
   public void initViews() {
      this.recyclerView = (RecyclerView)this.requireView().findViewById(R.id.list);
   }

   @Override
   public void bindViews() {
   }

   @Override
   protected void onContentShown() {
      ChallengeTaskAdapter currentAdapter = this.adapter;
      // adapter stays null until onLayoutReady has run, so a refresh requested before then is
      // skipped.
      if(currentAdapter != null) {
         Intrinsics.checkNotNull(currentAdapter);
         currentAdapter.notifyDataSetChanged();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getArguments();
      Intrinsics.checkNotNull(extras);
      // A missing "feature_id" leaves featureId null; nothing fails until setUpRecyclerView checks
      // it.
      this.featureId = extras.getString("feature_id");
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      String challengeJson = extras.getString("challenge");
      // The "challenge" argument is mandatory; without it the fragment throws during creation.
      Intrinsics.checkNotNull(challengeJson);
      Intrinsics.checkNotNullExpressionValue(challengeJson, "extras.getString(\"challenge\")!!");
      JSONObject challengeObject = jsonHelper.parseObject(challengeJson);
      // challenge is set only here, from the parsed JSON, and every later method assumes it is
      // non-null.
      this.challenge = new Challenge(challengeObject);
   }
}
