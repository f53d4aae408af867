/*
 * Lets the user edit an offline contact in a modal whose title is the localised add-contact label.
 * onCreate reads the feature id, the contact string and a database id from the intent into fields.
 * createFragment then packs these with the level into the arguments of an
 * EditOfflineContactFragment, which is placed in the container. Triggering the action enables the
 * base activity's actions rather than handling one. Activity results go to the fragment before the
 * base activity.
 */
package io.aida.plato.activities.offline_contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.meltavik.EditOfflineContactFragment;

import app.util.LevelBundleKt;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class EditOfflineContactModalActivity extends ModalActivity {

   private String featureId;
   private String offlineContact;
   private Integer databaseId;
   private BaseStarterFragment fragment;

   private final BaseStarterFragment createFragment() {
      EditOfflineContactFragment editFragment = new EditOfflineContactFragment();
      Bundle arguments = new Bundle();
      LevelBundleKt.putLevel(arguments, this.getLevel());
      arguments.putString("feature_id", this.featureId);
      arguments.putString("offline_contact", this.offlineContact);
      // databaseId is assigned in onCreate before this private method is called, and
      // Integer.valueOf never returns null, so the unboxing here always has a value. A launch
      // without the extra passes -1.
      arguments.putInt("database_id", this.databaseId.intValue());
      editFragment.setArguments(arguments);
      return editFragment;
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
      return this.getLocaliser().translate("offline_contacts.labels.add_contact");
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
      // The fragment is skipped while it is still null. Otherwise it handles the result before the
      // base activity does.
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
      // A missing extra gives -1. For example, an intent carrying only the feature id yields
      // databaseId -1, which is boxed here and unboxed again in createFragment.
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
      super.onResume();
      BaseStarterFragment fragment = this.fragment;
      fragment.requestContent();
   }
}
