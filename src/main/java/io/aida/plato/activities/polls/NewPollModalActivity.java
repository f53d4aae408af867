/*
 * Shows the new-poll fragment inside a modal screen. onCreate reads the "feature_id" extra, builds
 * the fragment with that id and the current level as its arguments, puts it into the fragment
 * container and hides the action button. onResume then asks the same fragment for its content each
 * time the screen returns. Activity results reach the fragment before the base class sees them,
 * and closing finishes with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.polls;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import kotlin.jvm.internal.Intrinsics;

import app.polls2.NewPollFragment;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

public final class NewPollModalActivity extends ModalActivity {

   private String featureId;
   private BaseStarterFragment fragment;

   /**
    * Reads only featureId, so onCreate must assign it first; if the intent lacks the extra, null
    * goes into the arguments unchanged.
    */
   private final BaseStarterFragment createFragment() {
      NewPollFragment f = new NewPollFragment();
      Bundle bundle = new Bundle();
      LevelBundleKt.putLevel(bundle, getLevel());
      bundle.putString("feature_id", this.featureId);
      f.setArguments(bundle);
      return f;
   }

   @Override
   protected void onActionTriggered() {
      this.enableActions();
   }

   @Override
   protected void closeModal() {
      this.finish();
      // Called after finish so that the closing transition uses these two animations in place of
      // the default ones.
      this.overridePendingTransition(R.anim.abc_fade_in,
              io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Null until onCreate assigns it; the guard skips forwarding in that case.
      Fragment currentFragment = (Fragment)this.fragment;
      if (currentFragment != null) {
         currentFragment.onActivityResult(requestCode, resultCode, data);
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.featureId = this.getIntent().getStringExtra("feature_id");
      FragmentManager manager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
      FragmentTransaction transaction = manager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      // Kept in a field so that onResume and onActivityResult reach the same instance that the
      // transaction shows.
      this.fragment = this.createFragment();
      BaseStarterFragment createdFragment = this.fragment;
      Intrinsics.checkNotNull(createdFragment);
      transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, (Fragment)createdFragment).commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment currentFragment = this.fragment;
      Intrinsics.checkNotNull(currentFragment);
      // Runs on every resume, including the first one right after onCreate, so content is
      // requested again whenever the modal comes back to the front.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      return this.getLocaliser().getString("new_poll.action");
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
   }

   @Override
   public void applyTheme() {
   }

   @Override
   public void initViews() {
   }

   @Override
   public void onScreenResumed() {
   }
}
