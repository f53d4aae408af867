/*
 * Shows the slides of a presentation feature in a modal screen. onCreate builds the slides
 * fragment from the "presentation", "slide_position" and "feature_id" intent extras and puts it in
 * the fragment container. It then looks up the feature with that id in the cached organisation,
 * and getFeatureTitle uses that feature's name as the title. onPageSelected and onPageDismissed
 * switch between a bare close control and the full toolbar. onResume asks the fragment for content
 * each time.
 */
package io.aida.plato.activities.presentations;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import kotlin.jvm.internal.Intrinsics;

import app.presentation.SlidesFragment;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import io.aida.plato.models.Feature;

import io.aida.plato.models.Network;

public final class SlidesModalActivity extends ModalActivity {

   private Feature presentation;
   private BaseStarterFragment fragment;

   /**
    * Copies the values straight from the intent extras, reading them again for each key; getInt
    * gives 0 when "slide_position" is missing, so the first slide is the default.
    */
   private final BaseStarterFragment createFragment() {
      SlidesFragment f = new SlidesFragment();
      Bundle bundle = new Bundle();
      LevelBundleKt.putLevel(bundle, getLevel());
      Bundle intentExtras = this.getIntent().getExtras();
      Intrinsics.checkNotNull(intentExtras);
      bundle.putString("presentation", intentExtras.getString("presentation"));
      intentExtras = this.getIntent().getExtras();
      Intrinsics.checkNotNull(intentExtras);
      bundle.putInt("slide_position", intentExtras.getInt("slide_position"));
      intentExtras = this.getIntent().getExtras();
      Intrinsics.checkNotNull(intentExtras);
      bundle.putString("feature_id", intentExtras.getString("feature_id"));
      f.setArguments(bundle);
      return (BaseStarterFragment)f;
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

   /**
    * Public hooks for the slides view: selecting a page shows the close control without a toolbar,
    * and dismissing it brings the toolbar back.
    */
   public final void onPageSelected() {
      this.showCloseNoToolbar();
   }

   public final void onPageDismissed() {
      this.showToolbar();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentManager manager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
      FragmentTransaction transaction = manager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      this.fragment = this.createFragment();
      BaseStarterFragment createdFragment = this.fragment;
      Intrinsics.checkNotNull(createdFragment);
      // The fragment is committed before the presentation lookup below; getFeatureTitle depends on
      // that lookup and not on the fragment.
      transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, createdFragment).commit();
      Bundle extras = this.getIntent().getExtras();
      Intrinsics.checkNotNull(extras);
      String featureId = extras.getString("feature_id");
      // The feature comes from the level's cached organisation data, not from the intent, so the
      // feature id must be present in that cache.
      Network network = this.getLevel().openCache(this).getCachedOrganisation();
      Intrinsics.checkNotNull(featureId);
      // If no feature matches, presentation is left null and getFeatureTitle will throw an
      // exception.
      this.presentation = network.getFeatureById(featureId);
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
      Feature currentPresentation = this.presentation;
      // Requires both the feature found in onCreate and a non-null name; either being absent
      // throws an exception instead of showing an empty title.
      Intrinsics.checkNotNull(currentPresentation);
      String name = currentPresentation.getName();
      Intrinsics.checkNotNull(name);
      return name;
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
