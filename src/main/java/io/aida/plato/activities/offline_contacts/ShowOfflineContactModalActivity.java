/*
 * Displays one offline contact in a modal with an empty title, using an
 * OfflineContactShowFragment. onCreate copies the intent's feature id, contact string and database
 * id into fields. These are handed, with the level, to the fragment as arguments before it
 * replaces the fragment container's content. The kept fragment requests content on each resume,
 * and it is offered activity results, when set, before the base activity. Triggering the action
 * only enables the base activity's actions.
 */
package io.aida.plato.activities.offline_contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.meltavik.OfflineContactShowFragment;

import app.util.LevelBundleKt;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class ShowOfflineContactModalActivity extends ModalActivity {

   private Integer databaseId;
   private String featureId;
   private String offlineContact;
   private BaseStarterFragment fragment;

   private final BaseStarterFragment createFragment() {
      OfflineContactShowFragment showFragment = new OfflineContactShowFragment();
      Bundle arguments = new Bundle();
      LevelBundleKt.putLevel(arguments, this.getLevel());
      arguments.putString("feature_id", this.featureId);
      arguments.putString("offline_contact", this.offlineContact);
      // The argument keys match those read from the intent, so the fragment receives "feature_id",
      // "offline_contact" and "database_id" unchanged. A missing contact extra arrives as null.
      arguments.putInt("database_id", this.databaseId.intValue());
      showFragment.setArguments(arguments);
      return showFragment;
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
      return "";
   }

   @Override
   protected int getLayoutResId() {
      return io.aida.plato.app.R.layout.feature_modal;
   }

   @Override
   protected void onActionTriggered() {
      this.enableActions();
   }

   @Override
   protected void closeModal() {
      this.finish();
      this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      BaseStarterFragment fragment = this.fragment;
      if(fragment != null) {
         fragment.onActivityResult(requestCode, resultCode, data);
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      this.featureId = intent.getStringExtra("feature_id");
      this.offlineContact = intent.getStringExtra("offline_contact");
      // When the intent has no "database_id" int, -1 is used, so createFragment always has a
      // non-null value to unbox.
      this.databaseId = Integer.valueOf(intent.getIntExtra("database_id", -1));
      FragmentManager manager = this.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      BaseStarterFragment newFragment = this.createFragment();
      this.fragment = newFragment;
      transaction.replace(io.aida.plato.app.R.id.fragment_container, newFragment).commit();
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      // onResume also runs after onCreate on first open, so content is requested both when the
      // modal opens and on every return to it.
      super.onResume();
      BaseStarterFragment fragment = this.fragment;
      fragment.requestContent();
   }
}
