/*
 * Hosts the lounge screen, a LoungeFragment, inside a modal titled from the launching intent.
 * onCreate saves the intent extras on the base activity, builds the fragment with the current
 * level as its only argument, and replaces the fragment container's content with it. The same
 * fragment reference is then used on each resume to request content. It also receives activity
 * results after the base activity has handled them.
 */
package io.aida.plato.activities.lannelix.lounge;

import app.lounge.LoungeFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class LoungeModalActivity extends ModalActivity {

   private BaseStarterFragment fragment;

   private BaseStarterFragment createFragment() {
      LoungeFragment loungeFragment = new LoungeFragment();
      Bundle arguments = new Bundle();
      LevelBundleKt.putLevel(arguments, this.getLevel());
      loungeFragment.setArguments(arguments);
      return loungeFragment;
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
      // An intent whose extras lack "title" produces an empty title rather than null.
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
      super.onActivityResult(requestCode, resultCode, data);
      BaseStarterFragment fragment = this.fragment;
      // The result is forwarded after super, so both the base activity and the lounge fragment see
      // every result.
      fragment.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The extras are saved before the fragment is built, and getFeatureTitle reads the title
      // from these saved extras rather than from the intent.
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
