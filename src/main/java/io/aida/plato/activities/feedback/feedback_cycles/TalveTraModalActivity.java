/*
 * Builds one TalveTraFragment from the feature_id extra in onCreate, places it in the fragment
 * container and hides the action button. onResume then asks that fragment for content each time
 * the modal comes back. The title is not read from the extras; it is translated from the
 * feedback.title.feedback_cycles key. closeModal leaves with a fade-in and a top-to-bottom exit
 * animation.
 */
package io.aida.plato.activities.feedback.feedback_cycles;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import talvetra.ui.TalveTraFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Modal listing the feedback cycles of one feature. It hosts a TalveTraFragment with a
 * localised title.
 */
public final class TalveTraModalActivity extends ModalActivity {
   /**
    * Set once in onCreate; onResume needs it to be non-null.
    */
   private BaseStarterFragment fragment;

   private final BaseStarterFragment createFragment() {
      TalveTraFragment fragment = new TalveTraFragment();
      Bundle args = new Bundle();
      // Only the level and feature_id are forwarded; no cycle JSON is passed to this fragment.
      LevelBundleKt.putLevel(args, this.getLevel());
      args.putString("feature_id", this.getExtras2().getString("feature_id"));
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
      // Must come straight after finish() so the fade-in and top-to-bottom exit replace the
      // default closing animation.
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
      // The null check throws NullPointerException if onResume ever runs without onCreate having
      // stored the fragment.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      // Resolved through the localiser on each call, so the title comes from the translation key
      // and never from a value in the intent.
      return this.getLocaliser().translate("feedback.title.feedback_cycles");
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
