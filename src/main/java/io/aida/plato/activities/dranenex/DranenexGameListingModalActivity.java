/*
 * Hosts a DranenexListFragment in a full-screen modal titled "Pictionaries". onCreate reads the
 * feature id from the launching intent, builds the fragment with that id and the current level as
 * arguments, and puts it in the fragment container. The fragment is kept in a field so that each
 * onResume can ask it to load its content. closeModal ends the activity with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.dranenex;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.dranenex.DranenexListFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class DranenexGameListingModalActivity extends ModalActivity {

   private String featureId;
   private BaseStarterFragment fragment;

   /**
    * Arguments are set before the fragment is attached, so it can read the level and feature id
    * when it starts. featureId is null here if the intent had no such extra.
    */
   private final BaseStarterFragment createFragment() {
      DranenexListFragment listFragment = new DranenexListFragment();
      Bundle arguments = new Bundle();
      LevelBundleKt.putLevel(arguments, this.getLevel());
      arguments.putString("feature_id", this.featureId);
      listFragment.setArguments(arguments);
      return listFragment;
   }

   // Hooks of the base activity that this modal does not use.
   @Override
   public void initViews() {
   }

   @Override
   public void applyTheme() {
   }

   @Override
   public void onScreenResumed() {
   }

   @Override
   protected String getFeatureTitle() {
      return "Pictionaries";
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.app.R.layout.feature_modal;
   }

   @Override
   protected void onActionTriggered() {
      this.handleAction();
   }

   @Override
   protected void closeModal() {
      this.finish();
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.featureId = this.getIntent().getStringExtra("feature_id");
      FragmentManager manager = this.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      BaseStarterFragment newFragment = this.createFragment();
      // onResume depends on this field being set here, because it calls requestContent without a
      // null check.
      this.fragment = newFragment;
      transaction.replace(io.aida.plato.app.R.id.fragment_container, newFragment).commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment fragment = this.fragment;
      fragment.requestContent();
   }
}
