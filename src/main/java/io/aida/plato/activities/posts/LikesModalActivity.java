/*
 * Shows the likes list for one item inside a modal screen. onCreate copies the "type", "identity"
 * and "feature_id" extras into fields, builds the likes fragment with those values and the current
 * level, places it in the fragment container and hides the action button. onResume asks that
 * fragment for content each time, and closing plays a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import kotlin.jvm.internal.Intrinsics;

import app.likes.LikesFragment;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

public final class LikesModalActivity extends ModalActivity {

   private String type;
   private String identity;
   private String featureId;
   private BaseStarterFragment fragment;

   /**
    * Sets the fragment field itself as well as returning it; it relies on onCreate having read the
    * three extras first, because any missing extra goes into the arguments as null.
    */
   private final BaseStarterFragment createFragment() {
      this.fragment = new LikesFragment();
      Bundle bundle = new Bundle();
      LevelBundleKt.putLevel(bundle, getLevel());
      bundle.putString("identity", this.identity);
      bundle.putString("type", this.type);
      bundle.putString("feature_id", this.featureId);
      Fragment createdFragment = (Fragment)this.fragment;
      Intrinsics.checkNotNull(createdFragment);
      createdFragment.setArguments(bundle);
      BaseStarterFragment result = this.fragment;
      Intrinsics.checkNotNull(result);
      return result;
   }

   @Override
   protected void onActionTriggered() {
      // The action button is hidden, so a trigger only hands the actions back.
      this.enableActions();
   }

   @Override
   protected void closeModal() {
      this.finish();
      this.overridePendingTransition(R.anim.abc_fade_in,
              io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      // Opening this screen without any extras fails here with an exception.
      Intrinsics.checkNotNull(extras);
      this.type = extras.getString("type");
      this.identity = extras.getString("identity");
      this.featureId = extras.getString("feature_id");
      FragmentManager manager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
      FragmentTransaction transaction = manager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      // Assigned after the extras are read; createFragment copies those fields into the arguments.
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
      // Runs on every resume, including the first one, so the likes are requested again when the
      // screen returns.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      return this.getLocaliser().getString("likes.action");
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
