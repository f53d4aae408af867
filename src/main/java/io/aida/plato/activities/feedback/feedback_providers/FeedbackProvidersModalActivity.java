/*
 * Hosts a FeedbackProvidersFragment built from the level and the feature_id and feedback_cycle
 * extras, with a localised title from the feedback.title.feedback_providers key. onCreate commits
 * the fragment into the container and hides the action button. onResume asks the fragment for
 * content every time the modal resumes, and closeModal finishes with a fade-in and a top-to-bottom
 * exit. It gives the fragment the same arguments as FeedbackCycleModalActivity does, but never
 * parses the cycle JSON itself.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import feedback.ui.FeedbackProvidersFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackProvidersModalActivity extends ModalActivity {
   /**
    * Assigned in onCreate and read in onResume, which fails on null.
    */
   private BaseStarterFragment fragment;

   private final BaseStarterFragment createFragment() {
      FeedbackProvidersFragment fragment = new FeedbackProvidersFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, this.getLevel());
      args.putString("feature_id", this.getExtras2().getString("feature_id"));
      // The cycle is passed on as the raw string from the extras and is not validated or parsed
      // here.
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
      // overridePendingTransition only takes effect when it directly follows finish(), which is
      // why the two calls sit together.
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
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment currentFragment = this.fragment;
      Intrinsics.checkNotNull(currentFragment);
      // Requests content on every resume, so returning to this modal refreshes the provider list
      // the fragment shows.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      // The title comes only from the translation key and does not depend on the cycle being
      // shown.
      return this.getLocaliser().translate("feedback.title.feedback_providers");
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
