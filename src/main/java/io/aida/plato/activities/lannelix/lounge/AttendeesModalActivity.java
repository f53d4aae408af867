/*
 * Wraps a LoungeAttendeesFragment in a modal whose title comes from the launching intent. onCreate
 * first stores the intent extras on the base activity, and getFeatureTitle later reads the "title"
 * key from them. The fragment is built with only the level as an argument and placed in the
 * fragment container. The stored fragment is asked for content on every resume and receives each
 * activity result this activity gets.
 */
package io.aida.plato.activities.lannelix.lounge;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.lounge.LoungeAttendeesFragment;

import app.ui.base.BaseStarterFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

public final class AttendeesModalActivity extends ModalActivity {

   private BaseStarterFragment fragment;

   private BaseStarterFragment createFragment() {
      LoungeAttendeesFragment attendeesFragment = new LoungeAttendeesFragment();
      Bundle arguments = new Bundle();
      LevelBundleKt.putLevel(arguments, this.getLevel());
      attendeesFragment.setArguments(arguments);
      return attendeesFragment;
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
      Bundle extras = this.getExtras();
      // This falls back to an empty title when the extras have no "title" entry; for example, an
      // intent with only other extras yields "".
      String title = extras.getString("title", "");
      return title;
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
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The base activity sees the result first, and then the fragment gets it with the same codes
      // and data.
      super.onActivityResult(requestCode, resultCode, data);
      BaseStarterFragment fragment = this.fragment;
      fragment.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The extras are stored so that getFeatureTitle can look up the title from them.
      this.setExtras(this.getIntent().getExtras());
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
      fragment.requestContent();
   }
}
