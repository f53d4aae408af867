/*
 * Shows the comment list for one item inside a modal screen. onCreate copies the "type",
 * "identity" and "feature_id" extras into fields, builds the comments fragment from them and
 * places it in the fragment container. The fragment also gets a "votable" flag taken from the
 * modal's extras. onResume asks that fragment for content on every resume, and closing plays a
 * fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import kotlin.jvm.internal.Intrinsics;

import app.likes.CommentsFragment;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

public final class CommentsModalActivity extends ModalActivity {

   private String type;
   private String identity;
   private String featureId;
   private BaseStarterFragment fragment;

   /**
    * Assigns the fragment field itself and also returns it, so the later assignment in onCreate
    * stores the same instance again; type, identity and featureId must already be set by onCreate.
    */
   private final BaseStarterFragment createFragment() {
      this.fragment = new CommentsFragment();
      Bundle bundle = new Bundle();
      LevelBundleKt.putLevel(bundle, getLevel());
      bundle.putString("identity", this.identity);
      bundle.putString("type", this.type);
      bundle.putString("feature_id", this.featureId);
      Bundle modalExtras = this.getExtras();
      // Fails with an exception when the modal has no extras at all, instead of falling back to a
      // default.
      Intrinsics.checkNotNull(modalExtras);
      // Defaults to false when the key is absent, so voting stays off unless the caller asks for
      // it.
      bundle.putBoolean("votable", modalExtras.getBoolean("votable", false));
      Fragment createdFragment = (Fragment)this.fragment;
      Intrinsics.checkNotNull(createdFragment);
      createdFragment.setArguments(bundle);
      BaseStarterFragment result = this.fragment;
      Intrinsics.checkNotNull(result);
      return result;
   }

   @Override
   protected void onActionTriggered() {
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
      // The screen cannot start without extras; the three string reads below may still give null
      // for keys that are missing.
      Intrinsics.checkNotNull(extras);
      this.type = extras.getString("type");
      this.identity = extras.getString("identity");
      this.featureId = extras.getString("feature_id");
      FragmentManager manager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
      FragmentTransaction transaction = manager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      // Must come after the fields are read, since createFragment copies them into the fragment
      // arguments.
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
      // Called on every resume, including the first one after onCreate, so the list is requested
      // again when the user comes back.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      return this.getLocaliser().getString("comments.action");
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
