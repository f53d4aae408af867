/*
 * Shows a modal that hosts a FeedbackProvidersFragment for one feedback cycle and takes its title
 * from that cycle. onCreate builds the fragment from the feature_id and feedback_cycle extras and
 * swaps it into the fragment container. It then parses the same feedback_cycle JSON into a
 * Session3, which getFeatureTitle reads. onResume asks the fragment for content on every resume,
 * and closeModal finishes with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.json.JsonHelper;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import feedback.ui.FeedbackProvidersFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import io.aida.plato.models.Session3;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FeedbackCycleModalActivity extends ModalActivity {
   /**
    * Parsed from the feedback_cycle extra in onCreate and null until then; getFeatureTitle handles
    * the null case.
    */
   private Session3 feedbackCycle;
   private BaseStarterFragment fragment;

   /**
    * The cycle goes to the fragment as the raw JSON string from the extras, so building the
    * fragment does not depend on feedbackCycle having been parsed yet.
    */
   private final BaseStarterFragment createFragment() {
      FeedbackProvidersFragment fragment = new FeedbackProvidersFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, this.getLevel());
      args.putString("feature_id", this.getExtras2().getString("feature_id"));
      args.putString("feedback_cycle", this.getExtras2().getString("feedback_cycle"));
      fragment.setArguments(args);
      return (BaseStarterFragment)fragment;
   }

   @Override
   protected void onActionTriggered() {
      this.enableActions();
   }

   @Override
   protected void closeModal() {
      this.finish();
      // overridePendingTransition has to come straight after finish() to replace the default exit
      // animation with the fade-in and top-to-bottom exit.
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
      FragmentTransaction manager = fragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(manager, "manager.beginTransaction()");
      this.fragment = this.createFragment();
      manager.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, this.fragment).commit();
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      String feedbackCycleJson = extras.getString("feedback_cycle");
      // A missing feedback_cycle extra throws NullPointerException here, after the fragment
      // transaction has already been committed.
      Intrinsics.checkNotNull(feedbackCycleJson);
      Intrinsics.checkNotNullExpressionValue(feedbackCycleJson, "extras!!.getString(\"feedback_cycle\")!!");
      JSONObject feedbackCycleObject = jsonHelper.parseObject(feedbackCycleJson);
      this.feedbackCycle = new Session3(feedbackCycleObject);
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment currentFragment = this.fragment;
      Intrinsics.checkNotNull(currentFragment);
      // This runs on every resume, including the first one after onCreate, so content is requested
      // again each time the modal comes back to the foreground. The null check throws if onCreate
      // never stored the fragment.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      Session3 currentCycle = this.feedbackCycle;
      String result;
      if (currentCycle != null) {
         String title = currentCycle.getTitle();
         if (title != null) {
            result = title;
            return result;
         }
      }

      // Falls back to an empty title when the cycle has not been parsed yet or its title is null.
      result = "";
      return result;
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
   }

   @Override
   public void initViews() {
   }

   @Override
   public void applyTheme() {
   }

   @Override
   public void onScreenResumed() {
   }
}
