/*
 * Hosts a FeedbackCycleFragment in a modal and forwards three string extras to it, feature_id,
 * feedback_cycle and feedback_provider, together with the level. onCreate commits the fragment
 * into the container and hides the action button. onResume asks the fragment for content each time
 * the modal resumes, and closeModal finishes with a fade-in and a top-to-bottom exit. The modal
 * always shows an empty title.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import feedback.ui.FeedbackCycleFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackProviderResponsesModalActivity extends ModalActivity {
   private BaseStarterFragment fragment;

   /**
    * The three values are copied unchanged. Nothing here checks that they are present, so an
    * absent extra simply reaches the fragment as whatever getExtras2 returns for it.
    */
   private final BaseStarterFragment createFragment() {
      FeedbackCycleFragment fragment = new FeedbackCycleFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, this.getLevel());
      args.putString("feature_id", this.getExtras2().getString("feature_id"));
      args.putString("feedback_cycle", this.getExtras2().getString("feedback_cycle"));
      args.putString("feedback_provider", this.getExtras2().getString("feedback_provider"));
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
      // Must come straight after finish() so this exit animation replaces the default one.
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
      // Runs on every resume, not only the first, so the fragment reloads its content whenever the
      // modal returns; the check throws if the fragment was never created.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      // Returns an empty string, not null, so the title stays blank for every provider and cycle.
      return "";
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
