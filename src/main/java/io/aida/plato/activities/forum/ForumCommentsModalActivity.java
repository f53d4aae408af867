/*
 * Shows the comments of one forum post in a modal by hosting a PostCommentsFragment. onCreate
 * first copies the type, identity and feature_id extras into fields, then builds the fragment. The
 * fragment's arguments combine those fields with the post and votable values read straight from
 * getExtras2. The fragment is committed into the container, the action button is hidden, and
 * onResume asks the fragment for content on each resume. The title is the localised
 * comments.action text.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import app.forum.post.PostCommentsFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ForumCommentsModalActivity extends ModalActivity {
   /**
    * These three fields are filled from the intent extras in onCreate and read only by
    * createFragment, so they must be set before it runs.
    */
   private String postType;
   private String identity;
   private String featureId;
   private BaseStarterFragment fragment;

   private final BaseStarterFragment createFragment() {
      // Stores the fragment in the field as well as returning it; onCreate then assigns the same
      // instance again.
      this.fragment = (BaseStarterFragment)(new PostCommentsFragment());
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, this.getLevel());
      args.putString("post", this.getExtras2().getString("post"));
      args.putString("identity", this.identity);
      args.putString("type", this.postType);
      args.putString("feature_id", this.featureId);
      // votable defaults to false when the extra is absent, so comments are shown without voting
      // unless the caller asks for it.
      args.putBoolean("votable", this.getExtras2().getBoolean("votable", false));
      ((Fragment)this.fragment).setArguments(args);
      BaseStarterFragment createdFragment = this.fragment;
      Intrinsics.checkNotNull(createdFragment);
      return createdFragment;
   }

   @Override
   protected void onActionTriggered() {
      this.enableActions();
   }

   @Override
   protected void closeModal() {
      this.finish();
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      // Throws NullPointerException if the intent carried no extras, before any fragment is
      // created.
      Intrinsics.checkNotNull(extras);
      this.postType = extras.getString("type");
      this.identity = extras.getString("identity");
      this.featureId = extras.getString("feature_id");
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
      FragmentTransaction manager = fragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(manager, "manager.beginTransaction()");
      // Must follow the three field assignments above; otherwise type, identity and feature_id
      // would reach the fragment as null.
      this.fragment = this.createFragment();
      manager.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, this.fragment).commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment currentFragment = this.fragment;
      Intrinsics.checkNotNull(currentFragment);
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      return this.getLocaliser().translate("comments.action");
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
   }

   /**
    * Empty bodies: calling any of these three does nothing in this modal.
    */
   public void onPrimaryAction() {
   }

   public void onSecondaryAction() {
   }

   public void onExtraAction() {
   }

   @Override
   public void applyTheme() {
   }
}
