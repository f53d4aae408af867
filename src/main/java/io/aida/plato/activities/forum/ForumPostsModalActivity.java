/*
 * Shows the posts of one forum category in a modal. onCreate parses the category extra, a JSON
 * string, into a Category. It then builds a ForumPostsFragment from the level, feature_id and that
 * category turned back into a string with toString, commits it into the container and hides the
 * action button. The parsed Category also supplies the title through getName, and onResume asks
 * the fragment for content each time the modal resumes.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.json.JsonHelper;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import io.aida.plato.models.Category;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ForumPostsModalActivity extends ModalActivity {
   /**
    * Set in onCreate before the fragment is built; createFragment and getFeatureTitle both throw
    * NullPointerException if it is still null.
    */
   private Category category;
   private BaseStarterFragment fragment;

   private final BaseStarterFragment createFragment() {
      ForumPostsFragment fragment = new ForumPostsFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, this.getLevel());
      args.putString("feature_id", this.getExtras2().getString("feature_id"));
      Category currentCategory = this.category;
      Intrinsics.checkNotNull(currentCategory);
      // The fragment receives the category as produced by Category.toString, not the original
      // extra string.
      args.putString("category", currentCategory.toString());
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
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      String categoryJson = this.getExtras2().getString("category");
      // A missing category extra throws here, before any fragment transaction starts.
      Intrinsics.checkNotNull(categoryJson);
      Intrinsics.checkNotNullExpressionValue(categoryJson, "extras!!.getString(\"category\")!!");
      JSONObject categoryObject = jsonHelper.parseObject(categoryJson);
      this.category = new Category(categoryObject);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
      FragmentTransaction manager = fragmentManager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(manager, "manager.beginTransaction()");
      // Must run after the category is parsed above, because createFragment dereferences it.
      this.fragment = this.createFragment();
      manager.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, this.fragment).commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment currentFragment = this.fragment;
      Intrinsics.checkNotNull(currentFragment);
      // Called on every resume, so the category's posts are requested again whenever the modal
      // returns.
      currentFragment.requestContent();
   }

   @Override
   protected String getFeatureTitle() {
      Category currentCategory = this.category;
      Intrinsics.checkNotNull(currentCategory);
      // There is no empty-string fallback here: the title is the parsed category's name, and a
      // null category throws instead.
      return currentCategory.getName();
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
   }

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
