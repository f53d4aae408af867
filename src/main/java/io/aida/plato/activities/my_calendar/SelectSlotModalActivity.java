/*
 * Hosts a SelectSlotsFragment in a modal titled with the "appointment.message.when" translation.
 * onCreate reads the user and requestor from the intent's extras bundle and passes them to the
 * fragment with the level. It then places the fragment in fragment_container and hides the action
 * button. Activity results arriving here are handed to that fragment, and onResume asks it for
 * content each time the screen returns.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import app.slots.SelectSlotsFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class SelectSlotModalActivity extends ModalActivity {
  /**
   * Set in onCreate and used by both onResume and onActivityResult without null checks.
   */
  private BaseStarterFragment fragment;
  private String user;
  private String requestor;

  /**
   * Only user and requestor are forwarded, with the same keys the extras used.
   */
  private final BaseStarterFragment createFragment() {
    SelectSlotsFragment newFragment = new SelectSlotsFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    arguments.putString("user", this.user);
    arguments.putString("requestor", this.requestor);
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    return this.getLocaliser().translate("appointment.message.when");
  }

  @Override
  protected void onActionTriggered() {
    this.enableActions();
  }

  @Override
  protected void closeModal() {
    this.finish();
    this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Fragment current = this.fragment;
    current.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras returns null for an intent with no extras, so this screen must be started with an
    // extras bundle or the next line throws.
    Bundle extras = this.getIntent().getExtras();
    this.user = extras.getString("user");
    this.requestor = extras.getString("requestor");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    this.fragment = created;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Runs on every resume, including after returning from an activity whose result was just
    // forwarded above.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
