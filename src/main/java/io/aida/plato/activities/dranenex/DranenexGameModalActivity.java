/*
 * onCreate copies both ids from the intent into fields before it builds the DranenexGameFragment,
 * because createFragment reads them from there. The fragment then gets the ids and the level as
 * arguments and replaces the fragment container's content. The fragment is also stored so that
 * every onResume asks it to request its content. Closing finishes the activity with a fade-in and
 * a top-to-bottom exit animation.
 */
package io.aida.plato.activities.dranenex;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.dranenex.DranenexGameFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

/**
 * Modal that shows one dranenex game, identified by the feature id and dranenex id from the
 * launching intent.
 */
public final class DranenexGameModalActivity extends ModalActivity {

   private String featureId;
   private String dranenexId;
   private BaseStarterFragment fragment;

   /**
    * Relies on featureId and dranenexId already read in onCreate; either is null if its extra
    * was missing.
    */
   private final BaseStarterFragment createFragment() {
      DranenexGameFragment gameFragment = new DranenexGameFragment();
      Bundle arguments = new Bundle();
      LevelBundleKt.putLevel(arguments, this.getLevel());
      arguments.putString("feature_id", this.featureId);
      arguments.putString("dranenex_id", this.dranenexId);
      gameFragment.setArguments(arguments);
      return gameFragment;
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
      // Returning an empty string gives this modal an empty feature title.
      return "";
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
      // The override comes right after finish, so it replaces the default close animation for this
      // exit.
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      this.featureId = intent.getStringExtra("feature_id");
      this.dranenexId = intent.getStringExtra("dranenex_id");
      FragmentManager manager = this.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      BaseStarterFragment newFragment = this.createFragment();
      this.fragment = newFragment;
      transaction.replace(io.aida.plato.app.R.id.fragment_container, newFragment).commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      BaseStarterFragment fragment = this.fragment;
      // onResume also runs right after onCreate on first launch, so content is requested when the
      // modal opens and again whenever the user returns.
      fragment.requestContent();
   }
}
